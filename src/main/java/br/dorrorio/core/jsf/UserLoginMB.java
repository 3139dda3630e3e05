/*
 * Session-scoped JSF bean that exposes the UserLoginWrapper stored under the session attribute
 * "user". It reads the attribute through JsfUtil on every call rather than keeping its own copy.
 */
package br.dorrorio.core.jsf;

import br.dorrorio.core.wrappers.UserLoginWrapper;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean
@SessionScoped
public class UserLoginMB implements Serializable {

	private static final long serialVersionUID = 4818626450045491642L;
	
	@PostConstruct
	public void init() {
	}
	
	public UserLoginWrapper getUserLogin() {
		return (UserLoginWrapper) JsfUtil.getSessionAttribute("user");
	}

}
