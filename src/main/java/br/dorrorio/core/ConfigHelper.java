/*
 * Loads config.properties from the classpath on the first call and returns that same
 * PropertiesConfiguration to every later caller, so a setProperty made by one caller is seen by
 * all. The synchronized getter keeps concurrent first calls from loading twice. A missing file
 * becomes a RuntimeException and leaves the field null, so the next call tries again.
 */
package br.dorrorio.core;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Configurações do sistema, lidas uma única vez do arquivo config.properties do classpath.
 */
public final class ConfigHelper {

    private static PropertiesConfiguration config;

    public static synchronized PropertiesConfiguration get() {
        if (config == null) {
            try {
                config = new PropertiesConfiguration("config.properties");
            } catch (ConfigurationException e) {
                throw new RuntimeException("O arquivo config.properties não foi encontrado no classpath.", e);
            }
        }
        return config;
    }
}
