/*
 * Serializable value object for a user registered in the access service: id, identificacao, name,
 * email, CPF, birth date and active flag. ativo is a Boolean, so it stays null until set.
 * dataNascimento is stored and returned by reference, so changes made to the Date obtained from
 * the getter reach this object.
 */
package br.dorrorio.oauth.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * Usuário cadastrado na Central de Acessos.
 */
public class UsuarioCentralVO implements Serializable {

	private static final long serialVersionUID = 5127806645389310214L;

	private Long idUsuario;
	private String identificacao;
	private String nome;
	private String email;
	private String cpf;
	private Date dataNascimento;
	private Boolean ativo;

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

}
