/*
 * Runtime-retained annotation for a single method, holding the consequence outputs that reflection
 * code can read for that action method.
 */
package br.dorrorio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Consequências de um método de ação específico.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Consequences {

    ConsequenceOutput[] outputs();
}
