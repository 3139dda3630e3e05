package br.dorrorio.core;

/**
 * Liga os testes ao banco de testes uma única vez e limpa as tabelas entre os testes.
 */
public class Banco extends AbstractBasicService {

	private static final long serialVersionUID = 1L;
	private static boolean conectado;

	public static synchronized void conectar() {
		if (!conectado) {
			ServiceConnection.init();
			conectado = true;
		}
	}

	public static void limpar() {
		conectar();
		Banco banco = new Banco();
		banco.executeNativeUpdate("DELETE FROM pessoa", null);
		banco.executeNativeUpdate("DELETE FROM cidade", null);
	}
}
