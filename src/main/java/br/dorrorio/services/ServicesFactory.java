package br.dorrorio.services;

import br.dorrorio.core.AbstractBasicService;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.exception.IllegalServiceClassException;

import java.lang.reflect.Constructor;

/**
 * Cria instâncias de serviços.
 *
 */
public final class ServicesFactory {

	/**
	 * Instancia uma classe que herda de AbstractBasicService.
	 *
	 * @param <T>
	 *            A classe AbstractBasicService.
	 * @param classe
	 *            A classe que tera a instancia criada.
	 * @param parametros
	 *            Os parametros do construtor, se houver.
	 * @return A instancia da classe informada.
	 * @throws IllegalServiceClassException
	 *             Se não puder criar a instância.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractBasicService> T getInstance(Class<T> classe, Object[] parametros) throws IllegalServiceClassException {

		AbstractBasicService result = null;

		try {
			// A null array skips the constructor search and uses the no-arg constructor.
			if (parametros != null) {
				Constructor<? extends AbstractBasicService>[] construtores = (Constructor<AbstractBasicService>[]) classe.getDeclaredConstructors();

				Constructor<? extends AbstractBasicService> c = null;

				// First choice is a constructor taking a single Object[], which receives the whole
				// array as one argument.
				for (int i = 0; i < construtores.length; i++) {
					Class<? extends Object>[] paramTypes = construtores[i].getParameterTypes();
					if (paramTypes != null) {
						if (paramTypes.length == 1) {
							if (paramTypes[0].getName().equals(Object[].class.getName())) {// Construtor
																							// com
																							// varargs
								c = construtores[i];
								break;
							}
						}
					}
				}

				// Instanciar com varargs
				if (c != null) {
					result = c.newInstance(new Object[] { parametros });
				}

				// Se não encontrou construtor varargs, procura
				// construtor com número de parâmetros correspondentes
				if (result == null && parametros.length > 0) {
					for (int i = 0; i < construtores.length; i++) {
						Class<? extends Object>[] paramTypes = construtores[i].getParameterTypes();
						if (paramTypes != null) {
							if (paramTypes.length == parametros.length) {// Construtor
																			// com o mesmo
																			// número de
																			// parâmetros
								boolean equal = true;
								for (int j = 0; j < paramTypes.length; j++) {
									if (!paramTypes[j].equals(parametros[j].getClass())) {
										if (!paramTypes[j].isAssignableFrom(parametros[j].getClass())) {
											equal = false;
											break;
										}
									}
								}
								if (equal) {
									c = construtores[i];
									break;
								}
							}
						}
					}
				}

				// Se nao encontrou o construtor requerido, instanciar
				// diretamente
				if (result == null && c != null) {
					result = c.newInstance(parametros);
				}
				// With no match, the arguments are ignored and the no-arg constructor is used; an
				// empty array also ends here.
				if (result == null && c == null) {
					result = classe.newInstance();
				}

				return (T) result;

			}

			// Apenas um construtor padrão
			result = classe.newInstance();

			return (T) result;

		} catch (Exception ex) {

			// Every reflection failure is reported with the requested class name.
			throw new IllegalServiceClassException("ILLEGAL SERVICE CLASS INSTANCE: " + classe.getName(), ex);

		}

	}

	/**
	 * Calling with no arguments passes an empty array, not null, so the constructor search still
	 * runs.
	 */
	public static <T extends AbstractBasicService> T getInstanceVA(Class<T> classe, Object... parametros) throws IllegalServiceClassException {

		return getInstance(classe, parametros);
	}

	/**
	 * Remove as instancias de objetos criadas previamente para o usuário em
	 * questão.
	 *
	 * @param user
	 *            O usuário.
	 */
	public static void removeUserInstances(UserLoginWrapper user) {

		// A null user means no one is authenticated; nothing else happens for any user.
		if (user == null)
			return;// Se o usuário não estiver autenticado, sair

	}

}
