package br.dorrorio.crud;

import org.apache.commons.beanutils.PropertyUtils;

public class CrudUtils {

	/**
	 * Valor da propriedade do bean; aceita propriedades aninhadas, como "cidade.nome".
	 */
	public static Object getPropertyFromBean(Object bean, String property) throws Exception {
		return PropertyUtils.getNestedProperty(bean, property);
	}

}
