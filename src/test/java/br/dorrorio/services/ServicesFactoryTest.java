/*
 * Checks how ServicesFactory picks a constructor from the runtime types of the arguments. ("a", 1)
 * is expected to reach the Object[] constructor as a two-element array. ("ana", 3) matches
 * (String, Number). The reversed order matches nothing and is expected to fall back to the
 * no-argument constructor, leaving nome null, as does a null argument array. A class with neither
 * a match nor a no-argument constructor is expected to raise IllegalServiceClassException.
 */
package br.dorrorio.services;

import static org.junit.Assert.*;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.exception.IllegalServiceClassException;

import org.junit.Test;

public class ServicesFactoryTest {

	public static class ServicoVarargs extends AbstractBasicService {
		Object[] parametros;

		public ServicoVarargs(Object[] parametros) {
			this.parametros = parametros;
		}
	}

	public static class ServicoComum extends AbstractBasicService {
		String nome;

		public ServicoComum() {
		}

		public ServicoComum(String nome, Number numero) {
			this.nome = nome;
		}
	}

	public static class ServicoSemPadrao extends AbstractBasicService {
		public ServicoSemPadrao(String nome) {
		}
	}

	@Test
	public void criaPeloConstrutorQueCombina() throws Exception {
		assertEquals(2, ServicesFactory.getInstanceVA(ServicoVarargs.class, "a", 1).parametros.length);
		assertEquals("ana", ServicesFactory.getInstanceVA(ServicoComum.class, "ana", 3).nome);
		assertNull(ServicesFactory.getInstanceVA(ServicoComum.class, 3, "ana").nome);
		assertNull(ServicesFactory.getInstance(ServicoComum.class, null).nome);
		try {
			ServicesFactory.getInstanceVA(ServicoSemPadrao.class);
			fail();
		} catch (IllegalServiceClassException e) {
			assertEquals("ILLEGAL SERVICE CLASS INSTANCE: " + ServicoSemPadrao.class.getName(), e.getMessage());
		}
	}
}
