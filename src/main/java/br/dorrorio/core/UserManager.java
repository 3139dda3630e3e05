/*
 * Holds one process-wide UserFinder that can be set only once. getUserLogged hands off to it and
 * throws a RuntimeException if none was set, so setUserFinder must be called first.
 */
package br.dorrorio.core;

import br.dorrorio.core.wrappers.UserLoginWrapper;

public class UserManager {

	private static UserFinder userFinder = null; 

	public static void setUserFinder(UserFinder userFinder) {
		if ( UserManager.userFinder != null )
			throw new RuntimeException("UserFinder já está atribuido.");
		
		UserManager.userFinder = userFinder;
	}
	
	public static UserLoginWrapper getUserLogged() {
		if ( userFinder == null )
			throw new RuntimeException("UserFinder não foi atribuido.");
		
		return userFinder.getUserLogged();
	}
	
	public interface UserFinder {
		public UserLoginWrapper getUserLogged();
	}
	
}
