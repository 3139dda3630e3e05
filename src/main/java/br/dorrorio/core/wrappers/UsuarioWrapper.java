/*
 * Serializable bean with a user's id, identificacaoUsuario, CPF, email and name, all filled
 * through setters. Unlike CategoriaWrapper it overrides neither equals nor hashCode, so two
 * instances are equal only when they are the same object.
 */
package br.dorrorio.core.wrappers;

import java.io.Serializable;

public class UsuarioWrapper implements Serializable {

	private static final long serialVersionUID = -2470935329013127766L;

	private Long idUsuario;
	private String identificacaoUsuario;
	private String cpf;
	private String email;
	private String nome;

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getIdentificacaoUsuario() {
		return identificacaoUsuario;
	}

	public void setIdentificacaoUsuario(String identificacaoUsuario) {
		this.identificacaoUsuario = identificacaoUsuario;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
