/*
 * JPA entity for table pessoa: a validated name, a date-only birth date, a salary, the id of the
 * owning user and a lazily loaded city reached through column id_cidade. The named query selects
 * people by exact name.
 */
package br.dorrorio.teste.beans;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "pessoa")
@NamedQuery(name = "Pessoa.porNome", query = "FROM Pessoa p WHERE p.nome = :nome")
public class Pessoa {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Bean Validation rejects null and names shorter than 3 characters, so "Al" fails and "Alice"
	 * passes.
	 */
	@NotNull
	@Size(min = 3)
	@Column(name = "nome")
	private String nome;
	/**
	 * TemporalType.DATE keeps only the date part, so any time of day in the Date is not stored.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "nascimento")
	private Date nascimento;
	@Column(name = "salario")
	private BigDecimal salario;
	/**
	 * The owner's user id, which filters compare with the logged-in user's id.
	 */
	@Column(name = "id_usuario")
	private Long idUsuario;
	/**
	 * LAZY means the city may be loaded only when first accessed. Its join column id_cidade is
	 * also the name under which the attribute is looked up for a friendly label.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_cidade")
	private Cidade cidade;

	public Pessoa() {
	}

	/**
	 * Any argument may be null. Constraints are checked only when validation runs, not here.
	 */
	public Pessoa(String nome, Date nascimento, BigDecimal salario, Long idUsuario, Cidade cidade) {
		this.nome = nome;
		this.nascimento = nascimento;
		this.salario = salario;
		this.idUsuario = idUsuario;
		this.cidade = cidade;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getNome() { return nome; }
	public void setNome(String nome) { this.nome = nome; }
	public Date getNascimento() { return nascimento; }
	public void setNascimento(Date nascimento) { this.nascimento = nascimento; }
	public BigDecimal getSalario() { return salario; }
	public void setSalario(BigDecimal salario) { this.salario = salario; }
	public Long getIdUsuario() { return idUsuario; }
	public void setIdUsuario(Long idUsuario) { this.idUsuario = idUsuario; }
	public Cidade getCidade() { return cidade; }
	public void setCidade(Cidade cidade) { this.cidade = cidade; }
}
