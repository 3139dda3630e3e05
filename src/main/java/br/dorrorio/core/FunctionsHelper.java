package br.dorrorio.core;

import br.dorrorio.exception.ServiceValidationException;

import java.sql.SQLException;

import org.apache.commons.beanutils.PropertyUtils;

public final class FunctionsHelper {

    /**
     * Procura um SQLException na cadeia de causas e devolve sua mensagem do banco como
     * ServiceValidationException; sem SQLException, devolve a própria exceção.
     */
    public static Exception sqlExceptionToServiceValidationException(Exception ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof SQLException) {
                SQLException sql = (SQLException) t;
                // Em lote, a mensagem do banco vem na próxima exceção.
                if (sql.getNextException() != null) {
                    sql = sql.getNextException();
                }
                return new ServiceValidationException(sql.getMessage(), ex);
            }
        }
        return ex;
    }

    /**
     * Copia as propriedades de origem para destino.
     */
    public static void copyFrom(Object destino, Object origem) throws Exception {
        PropertyUtils.copyProperties(destino, origem);
    }
}
