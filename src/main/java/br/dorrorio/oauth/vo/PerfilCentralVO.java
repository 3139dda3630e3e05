/*
 * Serializable value object for a profile as the access service describes it: id, name,
 * description and role, plus the system's id and name flattened into the same object. It has only
 * getters and setters and no equals override. CategoriaWrapper, by contrast, compares by idPerfil
 * and nests the system in a SistemaWrapper.
 */
package br.dorrorio.oauth.vo;

import java.io.Serializable;

/**
 * Perfil de um sistema na Central de Acessos.
 */
public class PerfilCentralVO implements Serializable {

	private static final long serialVersionUID = -608436279812389474L;

	private Long idPerfil;
	private String nome;
	private String descricao;
	private String role;
	private Long idSistema;
	private String nomeSistema;

	public Long getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Long idPerfil) {
		this.idPerfil = idPerfil;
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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Long getIdSistema() {
		return idSistema;
	}

	public void setIdSistema(Long idSistema) {
		this.idSistema = idSistema;
	}

	public String getNomeSistema() {
		return nomeSistema;
	}

	public void setNomeSistema(String nomeSistema) {
		this.nomeSistema = nomeSistema;
	}

}
