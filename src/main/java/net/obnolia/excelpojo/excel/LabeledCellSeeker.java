/*
 * Finds a cell by scanning a sheet for a cell whose text equals the configured label, then returns
 * a position next to it. That position is shifted by the retrieve direction, the margedLabel count
 * and any offset the caller passes. Reading and writing both go through seekCellPosition, so the
 * same shift rules decide which cell is read and which is written. When no label matches, a field
 * whose use is REQUIRED raises CellNotFoundException, and any other field gets a null position.
 */
package net.obnolia.excelpojo.excel;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.xml.ExcelPOJOXmlParser;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.Use;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Element;

/**
 * labeled セルを検索・取得するクラスです.<br>
 */
public class LabeledCellSeeker extends AbstractCellSeeker {

    /**
     * ラベル文字列を格納するフィールドです.
     */
    private String label;

    /**
     * ラベルを基準に値がセルを検索する検索方向を格納するフィールドです.
     */
    private String retrieveFrom;

    /**
     * ラベルセルのマージ桁数を格納するフィールドです.
     */
    private String margedLabel;

    /**
     * マージした行にまで及ぶ広範囲のセルを取得する場合は true
     */
    private boolean margedRows = false;

    /**
     * インスタンスを生成します.<br>
     */
    public LabeledCellSeeker() {
        // DO NOTHING.
    }

    /**
     * The parser's setCellSeeker overload is picked by this concrete type and receives both the
     * element and this instance.
     */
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
        // Base-class checks run first, so their exceptions come before the label check.
        super.verify();

        // A null label and an empty label are both rejected, because the scan compares each cell's
        // text against this exact string.
        if (getLabel() == null || getLabel().isEmpty()) {
            throw new IllegalArgumentException("The label is not specified.");
        }

        return true;
    }

    /**
     * シートからセルの値を取得します.
     */
    @Override
    public Object seekCellValue(
            Sheet sheet, Class<?> valueClassMappedToCell) throws CellNotFoundException {
        // For an optional field whose label is absent, this position is null and is still passed
        // to getCellValue.
        Offset targetCellPosition = seekCellPosition(sheet);

        return getCellValue(sheet, targetCellPosition, valueClassMappedToCell);
    }

    /**
     * セルの位置を特定します.<br>
     */
    @Override
    protected Offset seekCellPosition(Sheet sheet) throws CellNotFoundException {
        return seekCellPosition(sheet, new Offset(), new Offset());
    }

    /**
     * セルの位置を特定します.<br>
     */
    @Override
    protected Offset seekCellPosition(
            Sheet sheet, Offset baseOffset, Offset offset) throws CellNotFoundException {

        // 余白の解析.
        Offset marginalOffset = parseOffset(offset);

        // 探索開始.
        int firstRowIndex = sheet.getFirstRowNum();
        // Rows are scanned from the base class's start row up to its limit row, with both bounds
        // inclusive; marginalOffset, computed above from offset, is what gets added to the
        // matching label cell.
        int startRowIndex = getStartRowIndex(firstRowIndex, baseOffset.rowIndex);
        int lastRowIndex = sheet.getLastRowNum();
        int rowEndIndex = getLimitRowIndex(lastRowIndex);

        // 検索範囲の指定(開始位置〜限界位置)
        for (int rowIndex = startRowIndex; rowIndex <= rowEndIndex; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            // POI returns null for rows that were never created, so gaps between rows are skipped
            // rather than failing.
            if (row == null) { continue; }

            // 検索範囲の指定(開始位置〜限界位置)
            int firstCellIndex = row.getFirstCellNum();
            // The column start is computed from one less than the row's first cell index and from
            // baseOffset.colIndex.
            int startColIndex = getStartColIndex(firstCellIndex - 1, baseOffset.colIndex);
            // POI's getLastCellNum is the last cell index plus one, so the limit starts one past
            // the last real cell.
            int lastCellIndex = row.getLastCellNum();
            int colEndIndex = getLimitColumnIndex(lastCellIndex);

            for (int colIndex = startColIndex; colIndex <= colEndIndex; colIndex++) {
                Cell cell = row.getCell(colIndex);
                // Missing cells inside a row's range come back null and are skipped.
                if (cell == null) { continue; }

                // The match is an exact, case-sensitive equals, and the first hit in
                // row-then-column order wins, so a later cell with the same label is never
                // reached.
                String label = String.class.cast(getCellValue(cell, String.class));
                if (label.equals(getLabel())) {
                    // Example: with the label at (3, 2), RIGHT, margedLabel "2" and a zero offset,
                    // parseOffset gives (2, 1), so this returns (5, 3).
                    return new Offset(
                            cell.getRowIndex() + marginalOffset.rowIndex,
                            cell.getColumnIndex() + marginalOffset.colIndex);
                }
            }
        }

        // A missing label only fails when use is REQUIRED; any other use returns null, and callers
        // treat null as nothing to read or write.
        if (Use.equalsIgnoreCase(Use.REQUIRED, getUse())) {
            throw new CellNotFoundException("label='" + getLabel() + "'");
        }
        return null;
    }

    /**
     * シートのセルに値を設定します.
     */
    @Override
    public void setValue(
            Sheet targetSheet, Object collection) throws CellNotFoundException {
        // Writing targets the same cell that seekCellValue reads, found with zero base and extra
        // offsets.
        Offset targetCellPosition = seekCellPosition(targetSheet);
        Cell targetCell = getCell(targetSheet, targetCellPosition);

        setCellValue(targetCell, collection);
    }

    /**
     * オフセットを加味して特定したセルに値を設定します.<br>
     */
    @Override
    protected void setValue(
            Sheet sheet, Offset offset, Offset margin, Object collection) throws CellNotFoundException {
        Offset foundCellPosition = seekCellPosition(sheet, offset, margin);
        Cell targetCell = getCell(sheet, foundCellPosition);

        setCellValue(targetCell, collection);
    }

    /**
     * ラベル文字列を設定します.
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * ラベル文字列を取得します.
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * ラベルによる検索方向を設定します.
     */
    public void setRetrieveFrom(String value) {
        this.retrieveFrom = value;
    }

    /**
     * ラベルによる検索方向を取得します.
     */
    public String getRetrieveFrom() {
        return this.retrieveFrom;
    }

    /**
     * ラベルセルに対する余白を設定します.
     */
    public void setMargedLabel(String value) {
        this.margedLabel = value;
    }

    /**
     * ラベルセルに対する余白を取得します.
     */
    public String getMargedLabel() {
        return this.margedLabel;
    }

    public boolean isMargedRows() {
        return this.margedRows;
    }

    public void setMargedRows(boolean margedRows) {
        this.margedRows = margedRows;
    }

    /**
     * offset属性とretrieveFrom属性とmargedLabel属性を合わせてオフセットに変換します.
     */
    private Offset parseOffset(Offset baseOffset) {
        // A null or empty margedLabel counts as 0; non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        String retrieveDirection = getRetrieveFrom();
        int marginalLabel = 0;
        if (getMargedLabel() != null && !getMargedLabel().isEmpty()) {
            marginalLabel = Integer.parseInt(getMargedLabel());
        }

        Offset offset;
        // Directions are compared ignoring case. LEFT gives (margedLabel, -1) and RIGHT gives
        // (margedLabel, +1), so the margin shifts rows; a null or unknown direction means the row
        // below, and there the margin shifts columns.
        if (RetrieveFrom.equalsIgnoreCase(RetrieveFrom.LEFT, retrieveDirection)) {
            offset = new Offset(marginalLabel, -1);
        } else if (RetrieveFrom.equalsIgnoreCase(RetrieveFrom.RIGHT, retrieveDirection)) {
            offset = new Offset(marginalLabel, 1);
        } else {
            offset = new Offset(1, marginalLabel);
        }

        // The caller's offset is added last, e.g. default direction, margedLabel "0" and offset
        // (0, 2) give (1, 2).
        offset.rowIndex = offset.rowIndex + baseOffset.rowIndex;
        offset.colIndex = offset.colIndex + baseOffset.colIndex;

        return offset;
    }

}
