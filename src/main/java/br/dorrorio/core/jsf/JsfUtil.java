/*
 * Reads one attribute from the session map of the current JSF request's FacesContext.
 */
package br.dorrorio.core.jsf;

import javax.faces.context.FacesContext;

public class JsfUtil {

	/**
	 * Atributo da sessão JSF atual.
	 */
	public static Object getSessionAttribute(String name) {
		return FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get(name);
	}

}
