package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.obnolia.excelpojo.xml.tag.DataDirection;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.Use;

/**
 * Marks a map field read from key and value cells, such as in the following case <br>
 *
 * <pre>
 * [Label]
 * [Key1]    [Key2]    [Key3]   .. (keys)
 * [Value1]  [Value2]  [Value3] .. (values)
 * </pre>
 *
 * With 'Label' as the previous label and 'RIGHT' as the data direction,
 * the map {Key1=Value1, Key2=Value2, Key3=Value3} is retrieved.
 * With 'DOWN' the keys run down a column and each value sits right of its key.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MappedCell {

    /**
     * Text of the label cell before the first key.
     */
    public String previousLabel() default "";

    /**
     * Position of the first key cell, used when no previous label is given.
     */
    public String position() default "";

    /**
     * Side of the label cell the first key is retrieved from.
     */
    public RetrieveFrom retrieveFrom() default RetrieveFrom.BOTTOM;

    /**
     * Direction the keys run in.
     */
    public DataDirection dataDirection() default DataDirection.RIGHT;

    /**
     * Number of merged label cells.
     */
    public int margedLabel() default 0;

    // Passed to the seeker as the enum's string value.
    public Use use() default Use.NONE;

    /**
     * Limits the range of cells to search.
     */
    public String range() default "";
}
