/*
 * Marks a field read from a single cell given by its position string, with an optional use
 * setting; the parser copies both values into a PointedCellSeeker.
 */
package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.obnolia.excelpojo.xml.tag.Use;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PointedCell {

    public String position();

    public Use use() default Use.NONE;

}
