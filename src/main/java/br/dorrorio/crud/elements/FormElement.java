package br.dorrorio.crud.elements;

/**
 * Elemento de um formulário, ligado a um atributo do bean.
 */
public abstract class FormElement {

	private String attribute;

	public FormElement(String attribute) {
		this.attribute = attribute;
	}

	public String getAttribute() {
		return attribute;
	}

}
