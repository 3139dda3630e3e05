package br.dorrorio.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Indicates a recurring schedule for a class.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value= {ElementType.TYPE})
public @interface Schedule {
   /** The interval between successive notifications */
   long delay();

   /** Duration to wait before task execution first occurs */
   long initialDelay() default -1;

   /** Time unit for {@code delay} and {@code initialDelay}. Default is SECONDS */
   TimeUnit unit() default TimeUnit.SECONDS;
}
