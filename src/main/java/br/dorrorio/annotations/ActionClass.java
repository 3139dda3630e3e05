package br.dorrorio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the framework read prefix and outputs by reflection on each action class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionClass {

    /**
     * Prefixo que será utilizado para todas as ações da classe.
     */
    String prefix();

    /**
     * Consequências possíveis das ações da classe.
     */
    ConsequenceOutput[] outputs() default {};

}
