/*
 * Tests NamedThread and ThreadQueue. Relatorio opens an entity manager, reports 50 percent, waits
 * on a latch, then reports 100 percent and can fail on request. The first test looks up progress
 * and message by name and checks that a second instance under a live name is refused with an
 * Error. It also checks that the entity manager is closed after both normal and failed runs. The
 * second test checks that threads with the same name run one after another, that different names
 * run in parallel, and that a thread queued behind an already finished one still runs.
 */
package br.dorrorio.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.junit.Test;

public class ThreadsTest {

	static class Relatorio extends NamedThread {
		CountDownLatch libera;
		EntityManager manager;
		boolean falha;

		Relatorio() {
			super("relatorio");
		}

		/**
		 * init runs during construction, so libera and the message exist before start. The fields
		 * have no initializers, so what init sets is not reset once the superclass constructor
		 * returns.
		 */
		@Override
		protected void init() {
			libera = new CountDownLatch(1);
			message = "aguardando";
		}

		@Override
		public void execute() {
			manager = new Banco().getEntityManager();
			percent = 50d;
			try {
				libera.await();
			} catch (InterruptedException e) {
			}
			percent = 100d;
			message = "pronto";
			if (falha)
				throw new IllegalStateException("falha");
		}
	}

	@Test
	public void tarefaNomeadaComProgresso() throws Exception {
		Banco.conectar();
		Relatorio relatorio = new Relatorio();
		assertEquals("aguardando", NamedThread.getThreadMessage("relatorio"));
		relatorio.start();
		// Waits until execute has set a percent, which guarantees the thread is inside execute
		// before the liveness and duplicate checks.
		while (NamedThread.getThreadPercent("relatorio") == null)
			Thread.sleep(5);
		assertTrue(NamedThread.isAlive("relatorio"));
		try {
			new Relatorio();
			fail();
		} catch (Error e) {
			assertEquals("Thread já em execução.", e.getMessage());
		}
		relatorio.libera.countDown();
		relatorio.join();
		assertFalse(NamedThread.isAlive("relatorio"));
		assertEquals(100d, NamedThread.getThreadPercent("relatorio"), 0);
		assertEquals("pronto", NamedThread.getThreadMessage("relatorio"));
		// The entity manager opened in execute is closed once the thread ends.
		assertFalse(relatorio.manager.isOpen());
		assertNull(NamedThread.getThreadPercent("outra"));
		assertFalse(NamedThread.isAlive("outra"));
		Relatorio comFalha = new Relatorio();
		comFalha.falha = true;
		comFalha.libera.countDown();
		// Swallows the expected IllegalStateException. The check that follows shows the manager is
		// closed even after a failure.
		comFalha.setUncaughtExceptionHandler((t, e) -> { });
		comFalha.start();
		comFalha.join();
		assertFalse(comFalha.manager.isOpen());
	}

	/**
	 * Waits up to five seconds on espera, records its name, then releases libera.
	 */
	private static Thread tarefa(final List<String> ordem, final String nome, final CountDownLatch espera, final CountDownLatch libera) {
		return new Thread() {
			@Override
			public void run() {
				try {
					espera.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				ordem.add(nome);
				libera.countDown();
			}
		};
	}

	@Test
	public void filaEmSeriePorNomeEEmParaleloEntreNomes() throws Exception {
		List<String> ordem = Collections.synchronizedList(new ArrayList<String>());
		// nada is already open, b1 holds a1 until b1 has run, and fim counts a1, a2 and b2.
		CountDownLatch nada = new CountDownLatch(0), b1 = new CountDownLatch(1), fim = new CountDownLatch(3);
		ThreadQueue.addThread("a", tarefa(ordem, "a1", b1, fim));
		ThreadQueue.addThread("a", tarefa(ordem, "a2", nada, fim));
		ThreadQueue.addThread("b", tarefa(ordem, "b1", nada, b1));
		b1.await(5, TimeUnit.SECONDS);
		ThreadQueue.addThread("b", tarefa(ordem, "b2", nada, fim));
		assertTrue(fim.await(5, TimeUnit.SECONDS));
		assertTrue(ordem.indexOf("a1") < ordem.indexOf("a2"));
		// a1 waits on b1's latch, so b1 comes first only if queue b runs while queue a is blocked.
		// With one shared serial queue, a1 would time out before b1 and the check would fail.
		assertTrue(ordem.indexOf("b1") < ordem.indexOf("a1"));

		// The thread is started and joined before it is queued, so the queue receives a thread
		// that has already finished.
		Thread terminada = tarefa(ordem, "c1", nada, new CountDownLatch(1));
		terminada.start();
		terminada.join();
		ThreadQueue.addThread("c", terminada);
		CountDownLatch c2 = new CountDownLatch(1);
		ThreadQueue.addThread("c", tarefa(ordem, "c2", nada, c2));
		assertTrue(c2.await(5, TimeUnit.SECONDS));
	}
}
