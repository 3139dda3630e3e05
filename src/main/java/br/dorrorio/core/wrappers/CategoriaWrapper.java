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

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSistema(SistemaWrapper sistema) {
		this.sistema = sistema;
	}

}
