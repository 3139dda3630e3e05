package br.dorrorio.exception;

/**
 * Erro de validação ou do banco de dados, com mensagem legível ao usuário.
 */
public class ServiceValidationException extends Exception {

	private static final long serialVersionUID = 2944214170513290386L;

	public ServiceValidationException(String message) {
		super(message);
	}

	public ServiceValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
