package br.dorrorio.crud.etc;

/**
 * Origens do valor de uma condição de filtro.
 */
public final class FilterValue {

	/**
	 * O id do usuário logado.
	 */
	public static final String ID_USUARIO_LOGADO = "ID_USUARIO_LOGADO";

}
