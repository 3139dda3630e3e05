package br.dorrorio.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Uma consequência de ação: o resultado a que responde, como é entregue e para onde.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ConsequenceOutput {

    /**
     * Resultado da ação que leva a esta consequência.
     */
    String result();

    /**
     * Como o resultado é entregue.
     */
    ConsequenceType type();

    /**
     * Destino: página, URL, método ou ação, conforme o tipo.
     */
    String location() default "";

}
