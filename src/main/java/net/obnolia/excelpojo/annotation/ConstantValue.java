package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * A class member is given a constant value.
 */
@Target(value = { java.lang.annotation.ElementType.FIELD })
@Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@Documented
public @interface ConstantValue {
	
	/**
	 * value: a constant value
	 * 
	 * @return the constant value
	 */
	public String value() default "";

}
