package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.Use;

/**
 * Marks a field whose value is read from the cell next to a label cell,
 * such as in the following case <br>
 * 
 * <pre>
 * ( A )     ( B )     ( C )     ( D )
 * [Label1]  [Label2]  [Label3]  [Label4]  .. (1 row)
 * [Value1]  [Value2]  [Value3]  [Value4]  .. (2 row)
 * </pre>
 * 
 * With 'Label3' as the label and 'BOTTOM' as the retrieve side,
 * the value of the cell below the label cell, Value3, is retrieved.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LabeledCell {

    /**
     * Text of the label cell.
     */
    public String label();

    /**
     * Side of the label cell the value is retrieved from.
     */
    public RetrieveFrom retrieveFrom() default RetrieveFrom.BOTTOM;

    // Passed to the seeker as the enum's string value.
    public Use use() default Use.NONE;

    /**
     * Whether merged rows are treated as one cell.
     */
    public boolean margedRows() default false;

    /**
     * Number of merged label cells.
     */
    public int margedLabel() default 0;

    /**
     * Limits the range of cells to search.
     */
    public String range() default "";
}
