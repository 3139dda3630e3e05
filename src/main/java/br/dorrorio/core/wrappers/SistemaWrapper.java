/*
 * Serializable holder of a system's id, name, description and client id. The constructor sets all
 * four fields and no setter exists, so they never change afterwards. There is no equals override,
 * so two instances are equal only when they are the same object.
 */
package br.dorrorio.core.wrappers;

import java.io.Serializable;

public class SistemaWrapper implements Serializable {

	private static final long serialVersionUID = 7730905183626307405L;

	private Long idSistema;
	private String nome;
	private String descricao;
	private String clientId;

	public SistemaWrapper(Long idSistema, String nome, String descricao, String clientId) {
		this.idSistema = idSistema;
		this.nome = nome;
		this.descricao = descricao;
		this.clientId = clientId;
	}

	public Long getIdSistema() {
		return idSistema;
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getClientId() {
		return clientId;
	}

}
