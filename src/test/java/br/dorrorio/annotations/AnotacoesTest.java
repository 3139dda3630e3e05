/*
 * Checks that the annotations keep their values at run time and can be read back by reflection.
 * The class carries ActionClass and Schedule, and the method gravar carries Consequences. It also
 * pins Schedule's defaults when only delay is given: an initialDelay of -1 and a unit of seconds.
 */
package br.dorrorio.annotations;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

@ActionClass(prefix = "pedido", outputs = @ConsequenceOutput(result = "ok", type = ConsequenceType.REDIRECT, location = "/pedidos"))
@Schedule(delay = 5)
public class AnotacoesTest {

	@Consequences(outputs = @ConsequenceOutput(result = "erro", type = ConsequenceType.FORWARD, location = "/erro.jsp"))
	public void gravar() {
	}

	@Test
	public void metadadosLidosPorReflexao() throws Exception {
		ActionClass acao = getClass().getAnnotation(ActionClass.class);
		assertEquals("pedido", acao.prefix());
		assertEquals(ConsequenceType.REDIRECT, acao.outputs()[0].type());
		ConsequenceOutput saida = getClass().getMethod("gravar").getAnnotation(Consequences.class).outputs()[0];
		assertEquals("erro", saida.result());
		assertEquals("/erro.jsp", saida.location());
		Schedule agenda = getClass().getAnnotation(Schedule.class);
		assertEquals(5, agenda.delay());
		assertEquals(-1, agenda.initialDelay());
		assertEquals(TimeUnit.SECONDS, agenda.unit());
	}
}
