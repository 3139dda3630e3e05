/*
 * Serializable bean for a resource of a system: its id, name, description, URL and owning system
 * id. Child resources hang off each node to form a tree. The child list has no setter, so callers
 * change the tree through the live list that getFilhos returns.
 */
package br.dorrorio.core.wrappers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recurso de um sistema; filhos forma a árvore de recursos e nunca é nulo.
 */
public class RecursoWrapper implements Serializable {

	private static final long serialVersionUID = -5318372871043356420L;

	private Long idRecurso;
	private String nome;
	private String descricao;
	private String url;
	private Long idSistema;
	/**
	 * Created with the object, so getFilhos never returns null. A leaf simply has an empty list.
	 */
	private List<RecursoWrapper> filhos = new ArrayList<RecursoWrapper>();

	public Long getIdRecurso() {
		return idRecurso;
	}

	public void setIdRecurso(Long idRecurso) {
		this.idRecurso = idRecurso;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getIdSistema() {
		return idSistema;
	}

	public void setIdSistema(Long idSistema) {
		this.idSistema = idSistema;
	}

	public List<RecursoWrapper> getFilhos() {
		return filhos;
	}

}
