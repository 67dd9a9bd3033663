package net.obnolia.excelpojo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.RetrieveType;
import net.obnolia.excelpojo.xml.tag.Use;

/**
 * Marks a class that is mapped to a sheet.
 * With retrieveType NONE each annotated field is read by itself; with VERTICAL_REPEATS,
 * HORIZONTAL_REPEATS or MAPPED_CELL the whole sheet is read as a list or a map, located by the
 * attributes below as for {@link VerticalRepeats} and {@link MappedCell}.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Bean {

    /**
     * Name of the sheet to read and write.
     */
    public String sheetName() default "";

    /**
     * How the whole bean is retrieved.
     */
    public RetrieveType retrieveType() default RetrieveType.NONE;

    /**
     * Label of the cell the records are located by.
     */
    public String label() default "";

    /**
     * Position of the cell the records are located by.
     */
    public String position() default "";

    /**
     * Condition that ends the repetition.
     */
    public String terminate() default "";

    /**
     * Side of the label cell the values are retrieved from; NONE takes the direction's default.
     */
    public RetrieveFrom retrieveFrom() default RetrieveFrom.NONE;

    /**
     * Whether merged rows are treated as one cell.
     */
    public boolean margedRows() default false;

    /**
     * Number of merged label cells.
     */
    public int margedLabel() default 0;

    // Passed to the seeker as the enum's string value.
    public Use use() default Use.NONE;

    /**
     * Fully qualified name of the list class that holds the elements.
     */
    public String listClass() default "java.util.ArrayList";

    /**
     * Limits the range of cells to search.
     */
    public String range() default "";
}
