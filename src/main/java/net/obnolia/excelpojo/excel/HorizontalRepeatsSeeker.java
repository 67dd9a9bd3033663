/*
 * Specializes the repeats seeker so that step i sits i columns to the right of the start cell,
 * with the row fixed. The loop bound is taken from the widest row of the sheet, and child seekers
 * get a range whose end row is open and whose end column is the start column. Configuration from
 * XML or annotations is handed straight to the matching parser.
 */
package net.obnolia.excelpojo.excel;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.xml.ExcelPOJOXmlParser;

import org.w3c.dom.Element;

public class HorizontalRepeatsSeeker extends AbstractRepeatsSeeker
{
  public void set(Element excelPOJOElement, ExcelPOJOXmlParser excelPOJOXmlParser)
  {
    excelPOJOXmlParser.setCellSeeker(excelPOJOElement, this);
  }

  public void set(Annotation excelPOJOAnotation,
                  ExcelPOJOAnnotationParser excelPOJOAnnotationParser)
         throws ClassNotFoundException, LinkageError
  {
    excelPOJOAnnotationParser.setCellSeeker(excelPOJOAnotation, this);
  }
  
  /**
   * Despite its name, the bound is a column count: the largest getLastCellNum over all rows. POI
   * reports that as one past the last cell index, or -1 for a row with no cells.
   */
  int getRowLimit(org.apache.poi.ss.usermodel.Sheet sheet) {

    // 横方向の繰り返しなので、各行の最終セル番号の最大値を繰り返しの上限とする。
    short rowLimit = 0;
    // getLastRowNum() is the index of the last row, so the last row is scanned too.
    for (int i = 0; i <= sheet.getLastRowNum(); i++) {
      org.apache.poi.ss.usermodel.Row row = sheet.getRow(i);
      if (null != row) {
        if (rowLimit < row.getLastCellNum()) {
          // 各行の終了位置の最大値を終了位置とする。
          rowLimit = row.getLastCellNum();
        }
      }
    }
    
    // The caller loops up to and including this value, so stepping may go one column past the last
    // used one.
    return rowLimit;
  }
  
  /**
   * Step i is (0,i) relative to the start; a negative i, as used when looking back over merged
   * cells, moves left.
   */
  AbstractCellSeeker.Offset getOffset(int index) { return new AbstractCellSeeker.Offset(0, index); }
  /**
   * For index 0, which is what the shown callers pass, this is (1,-1) relative to the start.
   */
  AbstractCellSeeker.Offset getOffset4MappedCell(int index) { return new AbstractCellSeeker.Offset(index + 1, -1); }

  /**
   * Row -1 becomes the open end marker in convertOffset2RangeString, and column 0 keeps the end
   * column equal to the start column.
   */
  protected AbstractCellSeeker.Offset getRangeOffset()  { return new AbstractCellSeeker.Offset(-1, 0); }
}
