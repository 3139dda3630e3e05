/*
 * JPA entity for table cidade. The id is generated by the database with IDENTITY, so it stays null
 * until the entity is saved. JPA needs the no-argument constructor, and the two-argument one fills
 * name and UF.
 */
package br.dorrorio.teste.beans;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "cidade")
public class Cidade {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(name = "nome")
	private String nome;
	@Column(name = "uf")
	private String uf;

	public Cidade() {
	}

	public Cidade(String nome, String uf) {
		this.nome = nome;
		this.uf = uf;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getNome() { return nome; }
	public void setNome(String nome) { this.nome = nome; }
	public String getUf() { return uf; }
	public void setUf(String uf) { this.uf = uf; }
}
