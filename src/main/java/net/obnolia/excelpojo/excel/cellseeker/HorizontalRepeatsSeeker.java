/*
 * Repeats seeker whose per-item offset moves along the columns of a row, supplying
 * AbstractRepeatsSeeker with its limit and offsets.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class HorizontalRepeatsSeeker extends AbstractRepeatsSeeker {

    @Override
    public void set(Annotation annotation, ExcelPOJOAnnotationParser parser) throws ClassNotFoundException, LinkageError, ExcelPOJOException {
        parser.setCellSeeker(annotation, this);
    }

    @Override
    int getRowLimit(Sheet sheet) {
        int maxColNum = 0;
        for(int rowIndex = 0; rowIndex <= sheet.getLastRowNum(); rowIndex++){
            Row row = sheet.getRow(rowIndex);
            if(row == null){
                continue;
            }
            short lastCellNum = row.getLastCellNum();
            if(lastCellNum > maxColNum){
                maxColNum = lastCellNum;
            }
        }
        return maxColNum;
    }
    
    @Override
    Offset getOffset(int columnNumber){
        return new Offset(0, columnNumber);
    }

    @Override
    Offset getOffset4MappedCell(int rowNumber) {
        return new Offset(rowNumber+1, -1);
    }

    @Override
    protected Offset getRangeOffset(){
        return new Offset(-1,0);
    }
}
