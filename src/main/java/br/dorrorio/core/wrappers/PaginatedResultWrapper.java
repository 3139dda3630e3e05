/*
 * Serializable holder pairing one page of results with the total row count of the whole query, so
 * a caller can build paging. The two fields are set separately, and nothing ties totalRows to the
 * size of result.
 */
package br.dorrorio.core.wrappers;

import java.io.Serializable;
import java.util.Collection;

/**
 * Uma página de resultados e o total de linhas da consulta.
 */
public class PaginatedResultWrapper<T> implements Serializable {

	private static final long serialVersionUID = -1466523418920750612L;

	private int totalRows;
	private Collection<T> result;

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public Collection<T> getResult() {
		return result;
	}

	public void setResult(Collection<T> result) {
		this.result = result;
	}

}
