/*
 * Form element for one bean attribute, holding a label, an input type and two search flags, all
 * fixed at construction. The type is held as a plain Object, so a descriptor such as Select fits,
 * and null is accepted, as Exemplo passes it.
 */
package br.dorrorio.crud.elements;

/**
 * Campo do formulário; type descreve o tipo de entrada, por exemplo um Select.
 */
public class FormField extends FormElement {

	private String label;
	private Object type;
	private boolean showOnSearch;
	private boolean nullOrEmptyOnSearch;

	public FormField(String attribute, String label, Object type, boolean showOnSearch, boolean nullOrEmptyOnSearch) {
		super(attribute);
		this.label = label;
		this.type = type;
		this.showOnSearch = showOnSearch;
		this.nullOrEmptyOnSearch = nullOrEmptyOnSearch;
	}

	public String getLabel() {
		return label;
	}

	public Object getType() {
		return type;
	}

	public boolean isShowOnSearch() {
		return showOnSearch;
	}

	public boolean isNullOrEmptyOnSearch() {
		return nullOrEmptyOnSearch;
	}

}
