package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Repeats down the rows: each item sits in its own row.
 */
public class VerticalRepeatsSeeker extends AbstractRepeatsSeeker {

    @Override
    public void set(Annotation annotation, ExcelPOJOAnnotationParser parser) throws ClassNotFoundException, LinkageError, ExcelPOJOException {
        // The parser fills this seeker's settings from the annotation's attributes.
        parser.setCellSeeker(annotation, this);
    }

    @Override
    int getRowLimit(Sheet sheet) {
        // POI's last row number is zero-based and absolute, not counted from the start cell.
        return sheet.getLastRowNum();
    }

    @Override
    Offset getOffset(int rowNumber){
        // Step n is n rows below the start cell, in the same column.
        return new Offset(rowNumber, 0);
    }

    @Override
    Offset getOffset4MappedCell(int columnNumber) {
        // Mapped cell is one row up, columnNumber+1 columns right.
        return new Offset(-1, columnNumber+1);
    }

    @Override
    protected Offset getRangeOffset(){
        // Same row as the start cell, one column to its left.
        return new Offset(0,-1);
    }
}
