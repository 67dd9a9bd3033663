/*
 * Resolves a cell from a fixed, 1-based "(row, col)" position string, converting it to POI's
 * 0-based indexes. The result is shifted by a base offset and by an extra offset. verify checks
 * the string's format, and parsePosition relies on that format to split out the two numbers.
 * Reading and writing use the same resolved position. No search is made and use is never
 * consulted, so nothing here raises CellNotFoundException.
 */
package net.obnolia.excelpojo.excel;

import java.lang.annotation.Annotation;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.xml.ExcelPOJOXmlParser;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Element;

/**
 * pointed セルを扱うクラスです.<br>
 */
public class PointedCellSeeker extends AbstractCellSeeker {

    /**
     * インスタンスを生成します.<br>
     */
    public PointedCellSeeker() { }

    /**
     * このフィールドのファイル内での位置を格納するフィールドです.<br>.
     */
    private String position;

    @Override
    public void set(Element elem, ExcelPOJOXmlParser parser) {
        parser.setCellSeeker(elem, this);
    }

    @Override
    public void set(Annotation anno, ExcelPOJOAnnotationParser parser) {
        parser.setCellSeeker(anno, this);
    }

    @Override
    public boolean verify() throws IllegalArgumentException, ExcelPOJOException {
        // Base-class checks run before the position checks.
        super.verify();

        if (getPosition() == null || getPosition().isEmpty()) {
            throw new IllegalArgumentException("The position is not specified.");
        }

        // The position must be digits, a comma and digits inside parentheses, with at most one
        // whitespace character beside each number, e.g. "(3, 2)" or "(3,2)".
        Pattern pattern = Pattern.compile("\\(\\s?[0-9]+\\s?,\\s?[0-9]+\\s?\\)");
        Matcher matcher = pattern.matcher(getPosition());
        if (!matcher.matches()) {
            throw new IllegalArgumentException(
                    "There is a mistake in the format of the position specification." + "\n"
                    + "Format:(rowIndex, colIndex)  rowIndex={1,2,3,...}, colIndex={1,2,3,...}");
        }

        return true;
    }

    /**
     * シートからセルの値を取得します.
     */
    @Override
    public Object seekCellValue(
            Sheet sheet, Class<?> valueClassMappedToCell) {

        // No search takes place, so the position is computed directly from the position string.
        Offset targetCellPosition = seekCellPosition(sheet);
        return getCellValue(sheet, targetCellPosition, valueClassMappedToCell);
    }

    /**
     * セルの位置を特定します.<br>
     */
    @Override
    protected Offset seekCellPosition(Sheet sheet) {
        return seekCellPosition(sheet, new Offset(), new Offset());
    }

    /**
     * セルの位置を特定します.<br>
     */
    @Override
    protected Offset seekCellPosition(
            Sheet sheet, Offset baseOffset, Offset offset) {
        // Example: "(3, 2)" with base (0, 0) parses to (2, 1), and adding offset (1, 0) gives (3,
        // 1).
        Offset parsedPosition = parsePosition(baseOffset);
        Offset targetCellPosition = parsedPosition.add(offset);

        return targetCellPosition;
    }

    /**
     * シートのセルに値を設定します.
     */
    @Override
    public void setValue(Sheet targetSheet, Object collection) {
        // Writes go to the same cell that seekCellValue reads, with zero base and extra offsets.
        Offset targetCellPosition = seekCellPosition(targetSheet);
        Cell targetCell = getCell(targetSheet, targetCellPosition);
        setCellValue(targetCell, collection);
    }

    /**
     * オフセットを加味して特定したセルに値を設定します.<br>
     */
    @Override
    protected void setValue(
            Sheet sheet, Offset offset, Offset margin, Object collection) {
        Offset targetCellPosition = seekCellPosition(sheet, offset, margin);
        Cell targetCell = getCell(sheet, targetCellPosition);
        setCellValue(targetCell, collection);
    }

    /**
     * (row_index, col_index) 形式の位置指定を解析し、セルの位置を算出します.
     */
    private Offset parsePosition(Offset rootOffset) {
        String position = getPosition();
        // Drops the first and last characters, which are the parentheses, and splits on the comma;
        // this depends on a position that passed verify, or parsing throws.
        String[] indexes = position.substring(1, position.length()-1).split(",");
        // 位置指定は 1,1 始まりだが, POI は 0,0 始まり.
        int rowIndex = Integer.valueOf(indexes[0].trim()).intValue() - 1 + rootOffset.rowIndex;
        int colIndex = Integer.valueOf(indexes[1].trim()).intValue() - 1 + rootOffset.colIndex;

        return new Offset(rowIndex, colIndex);
    }

    /**
     * プロパティの位置を設定します.
     */
    public void setPosition(String value) {
        this.position = value;
    }

    /**
     * プロパティの位置を取得します.
     */
    public String getPosition() {
        return this.position;
    }

    public void setMargedRows(boolean margedRows) {
    }

}
