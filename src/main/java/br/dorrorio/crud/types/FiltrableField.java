package br.dorrorio.crud.types;

/**
 * Tipo de campo que filtra por uma condição HQL, com "?" no lugar do valor.
 */
public interface FiltrableField {

	String getFilterCondition();

	String getFilterValueFrom();

}
