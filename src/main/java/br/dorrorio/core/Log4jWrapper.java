package br.dorrorio.core;

import org.apache.log4j.Logger;

/**
 * Log da classe informada sobre o log4j; o complemento, quando não nulo, precede cada mensagem.
 */
public class Log4jWrapper {

    private final Logger logger;
    private final Object complemento;

    public Log4jWrapper(Class<?> klass, Object complemento) {
        this.logger = Logger.getLogger(klass);
        this.complemento = complemento;
    }

    public void debug(String message) {
        logger.debug(complemento == null ? message : complemento + " " + message);
    }
}
