package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.Use;

/**
 * Marks a list field whose elements are read from records repeated vertically
 * in the spreadsheet.
 * Each element is an instance of the class named by {@link #targetClass()}, whose fields
 * carry the ExcelPOJO annotations (LabeledCell, PointedCell and so forth) that are
 * filled with the retrieved data.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface VerticalRepeats
{
    /**
     * Fully qualified name of the element class.
     */
    public String targetClass();

    /**
     * Fully qualified name of the list class that holds the elements.
     */
    public String listClass() default "java.util.ArrayList";

    /**
     * Label of the cell the repeated records are located by.
     */
    public String label() default "";

    /**
     * Position of the cell the repeated records are located by.
     */
    public String position() default "";

    /**
     * Condition that ends the repetition.
     */
    public String terminate() default "";

    /**
     * Side of the label cell the values are retrieved from.
     */
    public RetrieveFrom retrieveFrom() default RetrieveFrom.BOTTOM;

    /**
     * Whether merged rows are treated as one cell.
     */
    public boolean margedRows() default false;

    /**
     * Number of merged label cells.
     */
    public int margedLabel() default 0;

    // Passed to the repeats seeker as the enum's string value.
    public Use use() default Use.NONE;

    // Passed to the repeats seeker as given.
    public String succeedFields() default "";

    /**
     * Limits the range of cells to search.
     */
    public String range() default "";

}
