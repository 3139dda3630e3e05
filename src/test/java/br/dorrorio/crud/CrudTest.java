/*
 * Integration tests for CrudFilter and the CrudManager form registry. preparar empties the
 * database and saves four cities and four people. It registers forms for Cidade and Pessoa, and
 * the filter tests and the friendly-name lookups go through these forms. Most queries go through
 * filtrar, which builds the properties map from key/value pairs and asks for the first page of 10
 * rows. The static user with id 1 is the logged-in user that FilterValue.ID_USUARIO_LOGADO stands
 * for. nomesAmigaveis replaces the Pessoa form for a moment and re-registers formPessoa in
 * finally, because other tests rely on it.
 */
package br.dorrorio.crud;

import static org.junit.Assert.*;

import br.dorrorio.core.Banco;
import br.dorrorio.core.wrappers.PaginatedResultWrapper;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.crud.elements.InlineForm;
import br.dorrorio.crud.etc.FilterValue;
import br.dorrorio.crud.types.Select;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.services.GenericService;
import br.dorrorio.teste.beans.Cidade;
import br.dorrorio.teste.beans.Pessoa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CrudTest {

	private static Form formPessoa;
	private static FormField campoCidade;
	private static Cidade bauru;
	private static Pessoa jose;
	/**
	 * Id 1 matches the idUsuario of two of the saved people, so filters on the logged-in user
	 * return exactly those two.
	 */
	private static UserLoginWrapper usuario = new UserLoginWrapper(1L, "jose", null, null, "José", null);

	@BeforeClass
	public static void preparar() throws Exception {
		Banco.limpar();
		GenericService<Cidade> cidades = new GenericService<Cidade>(Cidade.class);
		bauru = cidades.gravar(new Cidade("Bauru", "SP"));
		Cidade saoPaulo = cidades.gravar(new Cidade("São Paulo", "SP"));
		cidades.gravar(new Cidade("Santos", "SP"));
		cidades.gravar(new Cidade("Salvador", "BA"));
		GenericService<Pessoa> pessoas = new GenericService<Pessoa>(Pessoa.class);
		// GregorianCalendar months are zero-based, so 4 means May.
		jose = pessoas.gravar(new Pessoa("José da Silva", new GregorianCalendar(1990, 4, 10).getTime(), BigDecimal.ONE, 1L, bauru));
		pessoas.gravar(new Pessoa("João Silva", new GregorianCalendar(1992, 2, 3).getTime(), BigDecimal.ONE, 2L, bauru));
		pessoas.gravar(new Pessoa("Josefa Souza", new GregorianCalendar(1985, 0, 1).getTime(), BigDecimal.ONE, 1L, saoPaulo));
		// No birth date and no city. This row is the only match for the "NULL" filter.
		pessoas.gravar(new Pessoa("Maria Silva", null, BigDecimal.ONE, 2L, null));

		Form formCidade = new Form(Cidade.class, "Cidade", "Cidades", "nome", "obj.nome");
		formCidade.getElements().add(new FormField("nome", "Nome da cidade", null, true, false));
		formCidade.getElements().add(new FormField("uf", "UF", null, true, false));
		CrudManager.addForm(formCidade);

		formPessoa = new Form(Pessoa.class, "Cliente", "Clientes", "nome", "obj.nome");
		// The city select shows nome and carries the filter "obj.uf = ?". buscaDoSelect supplies
		// "SP" as the parameter.
		campoCidade = new FormField("cidade", "Cidade natal", new Select("nome", "", "obj.uf = ?", ""), true, false);
		formPessoa.getElements().add(new FormField("nome", "Nome completo", null, true, false));
		formPessoa.getElements().add(new FormField("nascimento", "Nascimento", null, true, true));
		formPessoa.getElements().add(campoCidade);
		// The owner select's filter parameter is the logged-in user's id, not a fixed value.
		formPessoa.getElements().add(new FormField("idUsuario", "Dono", new Select("nome", "", "obj.idUsuario = ?", FilterValue.ID_USUARIO_LOGADO), false, false));
		CrudManager.addForm(formPessoa);
	}

	/**
	 * Maps each row to its name, so assertions compare names in result order.
	 */
	private static List<String> nomes(PaginatedResultWrapper<Object> resultado) {
		List<String> nomes = new ArrayList<String>();
		for (Object o : resultado.getResult())
			nomes.add(o instanceof Pessoa ? ((Pessoa) o).getNome() : ((Cidade) o).getNome());
		return nomes;
	}

	/**
	 * filtros alternates key and value, for example ("nome", "s", "uf", "SP") gives {nome=s,
	 * uf=SP}. An odd count throws ArrayIndexOutOfBoundsException at filtros[i + 1].
	 */
	private static PaginatedResultWrapper<Object> filtrar(Form form, String orderBy, Object... filtros) throws Exception {
		HashMap<String, Object> propriedades = new HashMap<String, Object>();
		for (int i = 0; i < filtros.length; i += 2)
			propriedades.put((String) filtros[i], filtros[i + 1]);
		return new CrudFilter(form, usuario).executarFiltro(propriedades, orderBy, null, null, null, 0, 10);
	}

	@Test
	public void buscaPaginadaPorPalavrasEPeriodo() throws Exception {
		HashMap<String, Object> propriedades = new HashMap<String, Object>();
		// "jo SILVA" is expected to match names with both words in any case. Within 1980 to 1995
		// that leaves two people born in 1990 and 1992. Ordered by birth date descending, page
		// start 1 with size 1 yields the 1990 one.
		propriedades.put("nome", "jo SILVA");
		propriedades.put("nascimento_inicio", new GregorianCalendar(1980, 0, 1).getTime());
		propriedades.put("nascimento_fim", new GregorianCalendar(1995, 0, 1).getTime());
		PaginatedResultWrapper<Object> pagina = new CrudFilter(formPessoa, usuario).executarFiltro(propriedades, "obj.nascimento DESC", null, null, null, 1, 1);
		// The total counts every match, not only the rows on the page.
		assertEquals(2, pagina.getTotalRows());
		assertEquals(1, pagina.getResult().size());
		assertEquals("José da Silva", nomes(pagina).get(0));
	}

	@Test
	public void filtrosPorCampo() throws Exception {
		// With a 1986 lower bound the 1985 birth and the null birth drop out. The upper bound
		// keeps only the 1985 one. The value "NULL" selects the person with no birth date.
		assertEquals("[José da Silva, João Silva]", nomes(filtrar(formPessoa, null, "nascimento_inicio", new GregorianCalendar(1986, 0, 1).getTime())).toString());
		assertEquals("[Josefa Souza]", nomes(filtrar(formPessoa, null, "nascimento_fim", new GregorianCalendar(1986, 0, 1).getTime())).toString());
		assertEquals("[Maria Silva]", nomes(filtrar(formPessoa, null, "nascimento", "NULL")).toString());
		assertEquals("[José da Silva, João Silva]", nomes(filtrar(formPessoa, null, "cidade", bauru.getId())).toString());
		// Bauru has no "s" and Salvador is in BA, so two cities remain.
		assertEquals("[São Paulo, Santos]", nomes(filtrar(CrudManager.getForm(Cidade.class.getName()), "obj.nome DESC", "nome", "s", "uf", "SP")).toString());
	}

	@Test
	public void formularioEmbutido() throws Exception {
		Form form = new Form(Pessoa.class, "Cliente", "Clientes", "nome", "obj.nome");
		form.getElements().add(new FormField("nome", "Nome completo", null, true, false));
		// The inline form exposes the nested path cidade.nome. "sao paulo" without the accent is
		// expected to match São Paulo.
		form.getElements().add(new InlineForm("cidade"));
		assertEquals("[Josefa Souza]", nomes(filtrar(form, null, "cidade.nome", "sao paulo")).toString());
	}

	@Test
	public void filtrosPorUsuarioLogado() throws Exception {
		// The 99L passed here is expected not to change the result. Only the two people whose
		// idUsuario equals the logged-in user's id 1 come back.
		PaginatedResultWrapper<Object> resultado = new CrudFilter(formPessoa, usuario).executarFiltro(new HashMap<String, Object>(), null,
				Pessoa.class.getName(), "idUsuario", 99L, 0, 10);
		assertEquals("[Josefa Souza, José da Silva]", nomes(resultado).toString());

		Form form = new Form(Pessoa.class, "Cliente", "Clientes", "nome", "obj.nome");
		// A form-level filter bound to the logged-in user is expected to give the same two people.
		form.setFilter("obj.idUsuario = ?", FilterValue.ID_USUARIO_LOGADO);
		assertEquals("[Josefa Souza, José da Silva]", nomes(filtrar(form, null)).toString());
	}

	@Test
	public void buscaDoSelect() throws Exception {
		// "sa" with parameter "SP" is expected to give Santos and São Paulo. "S*" with no
		// parameter is expected to give three cities, and an exact "Bauru" with false is expected
		// to give one.
		Collection<Object> cidades = new CrudFilter(formPessoa, usuario).executarFiltroAjax(Cidade.class, campoCidade, "sa", true, "SP");
		assertEquals(2, cidades.size());
		assertEquals("Santos", ((Cidade) cidades.iterator().next()).getNome());
		assertEquals(3, new CrudFilter(formPessoa, usuario).executarFiltroAjax(Cidade.class, campoCidade, "S*", true, null).size());
		assertEquals(1, new CrudFilter(formPessoa, usuario).executarFiltroAjax(Cidade.class, campoCidade, "Bauru", false, null).size());
	}

	@Test
	public void nomesAmigaveis() throws Exception {
		// An unknown bean name is expected to be returned as both the singular and the plural
		// label.
		assertArrayEquals(new String[] { "Cliente", "Clientes" }, CrudManager.getFriendlyBeanName("pessoa"));
		assertArrayEquals(new String[] { "outra", "outra" }, CrudManager.getFriendlyBeanName("outra"));
		assertEquals("José da Silva", CrudManager.getFriendlyBeanId(jose.getId().toString(), "pessoa"));
		// The column name id_cidade is expected to resolve to the label of the cidade field.
		// salario has no field in formPessoa, so its name is returned unchanged.
		assertEquals("Cidade natal", CrudManager.getFriendlyBeanAttributeName("pessoa", "id_cidade"));
		assertEquals("Nome completo", CrudManager.getFriendlyBeanAttributeName("pessoa", "nome"));
		assertEquals("salario", CrudManager.getFriendlyBeanAttributeName("pessoa", "salario"));
		Form form = new Form(Pessoa.class, "Cliente", "Clientes", "nome", "obj.nome");
		form.getElements().add(new FormField("cidade.nome", "Cidade", null, false, false));
		form.getElements().add(new FormField("salario", "Salário", null, false, false));
		// Registering another form for Pessoa is expected to replace the first one, which is why
		// the label changes.
		CrudManager.addForm(form);
		try {
			assertEquals("Salário", CrudManager.getFriendlyBeanAttributeName("pessoa", "salario"));
		} finally {
			CrudManager.addForm(formPessoa);
		}
	}

	@Test
	public void validacaoComRotulosDoForm() throws Exception {
		try {
			// "Al" breaks @Size(min = 3) on nome. The message is expected to use the form's field
			// label and its singular name.
			new GenericService<Pessoa>(Pessoa.class).validate(new Pessoa("Al", null, null, null, null));
			fail();
		} catch (ServiceValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Nome completo de Cliente "));
		}
		new GenericService<Pessoa>(Pessoa.class).validate(new Pessoa("Alice", null, null, null, null));
	}
}
