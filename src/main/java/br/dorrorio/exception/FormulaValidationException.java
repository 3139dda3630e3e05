/*
 * Checked exception with no state of its own; its constructors only pass an optional message and
 * cause up to Exception.
 */
package br.dorrorio.exception;

public class FormulaValidationException extends Exception {

	private static final long serialVersionUID = 6126123564786128879L;

	public FormulaValidationException(){
		super();
	}
	
	public FormulaValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public FormulaValidationException(String message) {
		super(message);
	}

	public FormulaValidationException(Throwable cause) {
		super(cause);
	}

}
