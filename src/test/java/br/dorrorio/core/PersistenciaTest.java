/*
 * Integration tests of GenericService and ServiceConnection against the PostgreSQL test database.
 * Banco.limpar empties the pessoa and cidade tables before each test, and the connection is opened
 * once through Banco. The tests cover saving, reading and deleting, unique key violations turning
 * into ServiceValidationException, and parameterized and paged read queries. They also cover
 * explicit transactions, the rollback of the caller's transaction when a bulk update fails, the
 * full_text_search and sum_numeric dialect functions, and mapping entities found in a jar on the
 * context class loader.
 */
package br.dorrorio.core;

import static org.junit.Assert.*;

import br.dorrorio.database.PostgreSQLFullTextSearchFunction;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.services.GenericService;
import br.dorrorio.teste.beans.Cidade;
import br.dorrorio.teste.beans.Pessoa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Test;

public class PersistenciaTest {

	/**
	 * JUnit creates a new test object for each test method, so every test gets its own service
	 * instance.
	 */
	private GenericService<Pessoa> pessoas = new GenericService<Pessoa>(Pessoa.class);

	@Before
	public void limpar() {
		Banco.limpar();
	}

	private Pessoa pessoa(String nome) {
		return new Pessoa(nome, null, null, null, null);
	}

	@Test
	public void initMapeiaAsEntidadesDeUmJar() throws Exception {
		// Resolves the directory holding the compiled test beans from Pessoa's code source. The
		// jar copies Pessoa and Cidade from there.
		Path raiz = Paths.get(Pessoa.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = File.createTempFile("beans", ".jar");
		jar.deleteOnExit();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The directory entry br/dorrorio/ is written without content so the jar can answer a
			// lookup of that package path.
			for (String nome : new String[] { "br/dorrorio/", "br/dorrorio/teste/beans/Pessoa.class", "br/dorrorio/teste/beans/Cidade.class" }) {
				out.putNextEntry(new JarEntry(nome));
				if (nome.endsWith(".class"))
					Files.copy(raiz.resolve(nome), out);
			}
		}
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// Closes the service and the entity manager first, so the init below runs again with the
		// jar's class loader in place.
		pessoas.closeService();
		ServiceConnection.closeEntityManager();
		// Só o jar responde por br/dorrorio; o resto vem do class loader dos testes.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { jar.toURI().toURL() }, original) {
			@Override
			public Enumeration<URL> getResources(String nome) throws IOException {
				return nome.equals("br/dorrorio") ? findResources(nome) : super.getResources(nome);
			}
		});
		try {
			ServiceConnection.init();
			pessoas.gravar(pessoa("Ana"));
			// limpar emptied the table, so exactly one row means Pessoa was mapped from the jar.
			assertEquals(1, pessoas.executeQuery("FROM Pessoa", null, 0).size());
		} finally {
			// Restores the original loader and reopens the usual connection even when an assertion
			// failed, so the tests that follow are not left on the jar.
			thread.setContextClassLoader(original);
			pessoas.closeService();
			ServiceConnection.closeEntityManager();
			ServiceConnection.init();
		}
	}

	@Test
	public void gravaBuscaEExcluiPeloGenericService() throws Exception {
		// The Cidade is saved first and passed as the fifth constructor argument. gravar returns
		// the very instance it received, now with its id set.
		Pessoa p = new Pessoa("Maria", null, null, null, new GenericService<Cidade>(Cidade.class).gravar(new Cidade("Bauru", "SP")));
		assertSame(p, pessoas.gravar(p));
		assertNotNull(p.getId());
		Pessoa lida = pessoas.buscarPorId(p.getId());
		assertEquals("Maria", lida.getNome());
		assertEquals("Bauru", lida.getCidade().getNome());
		pessoas.excluir(p);
		assertNull(pessoas.buscarPorId(p.getId()));
	}

	@Test
	public void chaveUnicaViraServiceValidationException() throws Exception {
		pessoas.gravar(pessoa("Maria"));
		try {
			// A second "Maria" breaks the unique constraint, and the exception message carries the
			// constraint name pessoa_nome_key.
			pessoas.gravar(pessoa("Maria"));
			fail();
		} catch (ServiceValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pessoa_nome_key"));
		}
		try {
			pessoas.saveAndCommit(pessoa("Maria"));
			fail();
		} catch (ServiceValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pessoa_nome_key"));
		}
		// After both failures no transaction is left open and only the first Maria is stored.
		assertFalse(pessoas.inTransaction());
		assertEquals(1, pessoas.executeQuery("FROM Pessoa", null, 0).size());
	}

	@Test
	public void consultasDeLeitura() throws Exception {
		for (String nome : new String[] { "Ana", "Bia", "Caio", "Davi" })
			pessoas.gravar(pessoa(nome));
		// Parameters are {name, value} pairs, and a pair with a null name does not break the
		// query. Worked through: without Ana, the order is Bia, Caio, Davi. Skipping 1 and taking
		// 2 gives Caio and Davi, so the 2 is the page size and the 1 is the first row.
		List<?> pagina = pessoas.executeQuery("FROM Pessoa p WHERE p.nome <> :n ORDER BY p.nome", new Object[][] { { "n", "Ana" }, { null, "sem nome" } }, 2, 1);
		assertEquals(2, pagina.size());
		assertEquals("Caio", ((Pessoa) pagina.get(0)).getNome());
		assertEquals("Bia", ((Pessoa) pessoas.executeNamedQuery("Pessoa.porNome", new Object[][] { { "nome", "Bia" } }, 0).get(0)).getNome());
		assertEquals(1, pessoas.executeNativeQuery("SELECT id FROM pessoa WHERE nome = :nome", new Object[][] { { "nome", "Davi" } }, 5).size());
		Pessoa davi = pessoas.findByField(Pessoa.class, "nome", "Davi");
		assertEquals("Davi", pessoas.findByPK(Pessoa.class, davi.getId()).getNome());
		// Both lookups return null rather than throwing when no row matches, here a missing name
		// and an id of -1.
		assertNull(pessoas.findByField(Pessoa.class, "nome", "Ninguém"));
		assertNull(pessoas.findByPK(Pessoa.class, -1));
	}

	@Test
	public void escritaNaTransacaoEComCommitProprio() throws Exception {
		pessoas.initService();
		pessoas.saveAndCommit(pessoa("Ana"));
		Pessoa ana = pessoas.findByField(Pessoa.class, "nome", "Ana");

		pessoas.beginTransaction();
		Pessoa bia = pessoas.save(pessoa("Bia"));
		assertTrue(pessoas.managerContains(bia));
		// The flush sends Bia's insert before the bulk update. The rollback then discards the
		// insert and the salary update together, so Bia is not found afterwards.
		pessoas.flush();
		pessoas.executeUpdate("UPDATE Pessoa SET salario = :s", new Object[][] { { "s", BigDecimal.TEN } });
		pessoas.rollback();
		assertNull(pessoas.findByField(Pessoa.class, "nome", "Bia"));

		pessoas.beginTransaction();
		pessoas.save(pessoa("Bia"));
		pessoas.delete(ana);
		pessoas.commit();
		// A native update after the commit, outside any explicit transaction, sets every salary to
		// 5.
		pessoas.executeNativeUpdate("UPDATE pessoa SET salario = :s", new Object[][] { { "s", 5 } });
		Pessoa salva = pessoas.findByField(Pessoa.class, "nome", "Bia");
		// The check uses compareTo because BigDecimal.equals also compares scale, so 5 and 5.00
		// would differ.
		assertEquals(0, new BigDecimal(5).compareTo(salva.getSalario()));
		assertNull(pessoas.findByField(Pessoa.class, "nome", "Ana"));

		pessoas.deleteAndCommit(salva);
		assertTrue(pessoas.executeQuery("FROM Pessoa", null, 0).isEmpty());
	}

	/**
	 * A failed bulk update inside the caller's transaction ends that transaction, shown by
	 * inTransaction being false. Ana's uncommitted insert is lost with it. An unknown HQL entity
	 * and a native parameter named outro that does not match :nome each fail the same way.
	 */
	@Test
	public void falhaEmLoteDesfazATransacaoDoChamador() {
		pessoas.beginTransaction();
		pessoas.save(pessoa("Ana"));
		try {
			pessoas.executeNativeUpdate("UPDATE tabela_inexistente SET x = 1", null);
			fail();
		} catch (RuntimeException e) {
			assertFalse(pessoas.inTransaction());
		}
		assertNull(pessoas.findByField(Pessoa.class, "nome", "Ana"));
		try {
			pessoas.executeUpdate("UPDATE Inexistente SET x = 1", null);
			fail();
		} catch (RuntimeException e) {
			assertFalse(pessoas.inTransaction());
		}
		try {
			pessoas.executeNativeUpdate("UPDATE pessoa SET nome = :nome", new Object[][] { { "outro", "x" } });
			fail();
		} catch (RuntimeException e) {
			assertFalse(pessoas.inTransaction());
		}
	}

	@Test
	public void funcoesDoDialetoPostgreSQL() throws Exception {
		pessoas.gravar(new Pessoa("Maria Aparecida", null, new BigDecimal("1.25"), null, null));
		pessoas.gravar(new Pessoa("João Maria", null, new BigDecimal("2.50"), null, null));
		pessoas.gravar(new Pessoa("Carlos", null, null, null, null));
		// The two-argument form matches "Maria Aparecida" and "João Maria". The three-argument
		// form takes a PostgreSQL text search configuration as its first argument.
		assertEquals(2, pessoas.executeQuery("FROM Pessoa p WHERE full_text_search(p.nome, :q) = true", new Object[][] { { "q", "maria" } }, 0).size());
		assertEquals(1, pessoas.executeQuery("FROM Pessoa p WHERE full_text_search('portuguese', p.nome, :q) = true", new Object[][] { { "q", "carlos" } }, 0).size());
		// 1.25 + 2.50 = 3.75; Carlos's null salary adds nothing.
		assertEquals(new BigDecimal("3.75"), pessoas.executeQuery("SELECT sum_numeric(p.salario) FROM Pessoa p", null, 0).get(0));
		try {
			// Rendering with a single argument is refused, and the message names the accepted 2 or
			// 3 arguments.
			new PostgreSQLFullTextSearchFunction().render(Arrays.asList("p.nome"), null);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("2 or 3 arguments"));
		}
	}
}
