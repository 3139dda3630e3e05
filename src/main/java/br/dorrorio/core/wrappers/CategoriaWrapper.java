/*
 * Serializable bean for a user's profile in one system: id, name, description, role and the owning
 * SistemaWrapper, all set through setters. Equality and hash code look at idPerfil alone. Two
 * instances with the same id are therefore equal whatever their other fields hold, and two with
 * null ids are equal as well.
 */
package br.dorrorio.core.wrappers;

import java.io.Serializable;

/**
 * Perfil (categoria) do usuário em um sistema.
 */
public class CategoriaWrapper implements Serializable {

	private static final long serialVersionUID = 3150978123456427016L;

	private Long idPerfil;
	private String nome;
	private String descricao;
	private String role;
	private SistemaWrapper sistema;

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

	public SistemaWrapper getSistema() {
		return sistema;
	}

	public void setSistema(SistemaWrapper sistema) {
		this.sistema = sistema;
	}

	/**
	 * Hashes only idPerfil, to stay consistent with equals. A null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((idPerfil == null) ? 0 : idPerfil.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CategoriaWrapper other = (CategoriaWrapper) obj;
		if (idPerfil == null) {
			if (other.idPerfil != null)
				return false;
		} else if (!idPerfil.equals(other.idPerfil))
			return false;
		return true;
	}

}
