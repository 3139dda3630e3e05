/*
 * Checks the message carried by a ReadOnlyException that is built without arguments.
 */
package br.dorrorio.exception;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReadOnlyExceptionTest {

	@Test
	public void usaAMensagemDoConfig() {
		assertEquals("Banco de dados somente para leitura", new ReadOnlyException().getMessage());
	}
}
