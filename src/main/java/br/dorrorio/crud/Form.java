/*
 * Describes the CRUD form of one bean class: singular and plural labels, the property used as
 * title, the default ordering, an ordered list of elements and an optional filter. The constructor
 * fixes the labels, title and ordering. Callers add elements afterwards through the live list that
 * getElements returns, and set the filter with setFilter.
 */
package br.dorrorio.crud;

import br.dorrorio.crud.elements.FormElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Formulário de CRUD de um bean: rótulos, elementos e condição de filtro da busca.
 */
public class Form {

	private Class<?> beanKlass;
	private String label;
	private String labelPlural;
	private String titleProperty;
	private String orderByDefault;
	private List<FormElement> elements = new ArrayList<FormElement>();
	private String filterCondition;
	private String filterValueFrom;

	public Form(Class<?> beanKlass, String label, String labelPlural, String titleProperty, String orderByDefault) {
		this.beanKlass = beanKlass;
		this.label = label;
		this.labelPlural = labelPlural;
		this.titleProperty = titleProperty;
		this.orderByDefault = orderByDefault;
	}

	public Class<?> getBeanKlass() {
		return beanKlass;
	}

	public List<FormElement> getElements() {
		return elements;
	}

	/**
	 * Scans in insertion order and returns the first element whose attribute matches, so with
	 * duplicate attributes the earlier element wins. Returns null when none matches.
	 */
	public FormElement getElementByAttribute(String attribute) {
		for (FormElement element : elements) {
			if (element.getAttribute().equals(attribute))
				return element;
		}
		return null;
	}

	public String getLabel() {
		return label;
	}

	public String getLabelPlural() {
		return labelPlural;
	}

	public String getTitleProperty() {
		return titleProperty;
	}

	public String getOrderByDefault() {
		return orderByDefault;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public String getFilterValueFrom() {
		return filterValueFrom;
	}

	/**
	 * Condição HQL com "?" no lugar do valor, e de onde vem o valor (FilterValue).
	 */
	public void setFilter(String filterCondition, String filterValueFrom) {
		// The condition and its value source are always set together. Both start null, which means
		// the form has no filter.
		this.filterCondition = filterCondition;
		this.filterValueFrom = filterValueFrom;
	}

}
