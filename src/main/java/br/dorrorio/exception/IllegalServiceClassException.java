package br.dorrorio.exception;

/**
 * Falha ao criar a instância de um serviço.
 */
public class IllegalServiceClassException extends Exception {

	private static final long serialVersionUID = -3817045265470093715L;

	public IllegalServiceClassException(String message, Throwable cause) {
		super(message, cause);
	}

}
