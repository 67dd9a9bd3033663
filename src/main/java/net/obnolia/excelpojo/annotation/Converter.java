package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * A class member make a relation to value which is converted by value of
 * other class members with custom converter(converterClass value).
 *
 */
@Target(value = { java.lang.annotation.ElementType.FIELD })
@Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@Documented
public @interface Converter {

	/**
	 * converterClass : converter class to execute
	 *
	 * @return class name
	 */
	public String converterClass() default "net.obnolia.excelpojo.converter.NothingConverter";

	/**
	 * constractorArgs : Parameters for converter constructor. must be separated
	 * by comma. (ex: "0,1,2")
	 *
	 * @return parameter string
	 */
	public String constractorArgs() default "";

	/**
	 * properties : class properties to input to converter.
	 *
	 * @return property string
	 */
	public String properties() default "";

}
