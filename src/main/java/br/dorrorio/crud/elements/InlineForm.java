package br.dorrorio.crud.elements;

/**
 * Formulário de outro bean, registrado no CrudManager, embutido no atributo informado.
 */
public class InlineForm extends FormElement {

	public InlineForm(String attribute) {
		super(attribute);
	}

}
