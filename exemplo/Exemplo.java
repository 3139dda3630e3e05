/*
 * Exemplo de uso da biblioteca por uma aplicação: o config.properties e a entidade Pessoa
 * (br.dorrorio.teste.beans) são os dos testes. Grava, lê, busca pelo CRUD e exclui.
 */
package br.dorrorio.exemplo;

import br.dorrorio.core.ServiceConnection;
import br.dorrorio.core.wrappers.PaginatedResultWrapper;
import br.dorrorio.crud.CrudFilter;
import br.dorrorio.crud.CrudManager;
import br.dorrorio.crud.Form;
import br.dorrorio.crud.elements.FormField;
import br.dorrorio.services.GenericService;
import br.dorrorio.teste.beans.Pessoa;

import java.util.HashMap;

public class Exemplo {

	public static void main(String[] args) throws Exception {
		// The connection is opened before any service or CRUD call and closed only at the very
		// end, after the last lookup.
		ServiceConnection.init();
		GenericService<Pessoa> pessoas = new GenericService<Pessoa>(Pessoa.class);
		// The entity returned by gravar supplies the id used both for the read-back here and for
		// the deletion check below.
		Pessoa jose = pessoas.gravar(new Pessoa("José Exemplo", null, null, null, null));
		System.out.println("Gravado com id " + jose.getId() + ": " + pessoas.buscarPorId(jose.getId()).getNome());

		// The form is registered in CrudManager before CrudFilter uses it, and its single field,
		// nome, is the same key the filter map uses below.
		Form form = new Form(Pessoa.class, "Pessoa", "Pessoas", "nome", "obj.nome");
		form.getElements().add(new FormField("nome", "Nome", null, true, false));
		CrudManager.addForm(form);
		HashMap<String, Object> filtro = new HashMap<String, Object>();
		filtro.put("nome", "jose");
		PaginatedResultWrapper<Object> resultado = new CrudFilter(form, null).executarFiltro(filtro, null, null, null, null, 0, 10);
		System.out.println(CrudManager.getFriendlyBeanName("pessoa")[1] + " com 'jose' no nome: " + resultado.getTotalRows());
		for (Object pessoa : resultado.getResult())
			System.out.println("  " + ((Pessoa) pessoa).getNome());

		// The deletion check reuses the id from the saved entity, so the next line prints true
		// only when buscarPorId then gives null.
		pessoas.excluir(jose);
		System.out.println("Excluído: " + (pessoas.buscarPorId(jose.getId()) == null));
		ServiceConnection.closeEntityManager();
	}
}
