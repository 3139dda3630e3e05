/*
 * Input type for picking another bean. It holds the property shown as title, the property searched
 * on and the FiltrableField pair: an HQL condition with "?" for the value and the name of the
 * value's source, such as FilterValue.ID_USUARIO_LOGADO. All four are fixed at construction.
 */
package br.dorrorio.crud.types;

/**
 * Campo de seleção de outro bean; filterProperty vazio busca por titleProperty.
 */
public class Select implements FiltrableField {

	private String titleProperty;
	private String filterProperty;
	private String filterCondition;
	private String filterValueFrom;

	public Select(String titleProperty, String filterProperty, String filterCondition, String filterValueFrom) {
		this.titleProperty = titleProperty;
		this.filterProperty = filterProperty;
		this.filterCondition = filterCondition;
		this.filterValueFrom = filterValueFrom;
	}

	public String getTitleProperty() {
		return titleProperty;
	}

	public String getFilterProperty() {
		return filterProperty;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public String getFilterValueFrom() {
		return filterValueFrom;
	}

}
