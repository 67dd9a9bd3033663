/*
 * Reads and writes a key/value map laid out on a POI sheet as two parallel lines of cells, with
 * keys in one line and values in the one beside it. The start cell comes from a LabeledCellSeeker
 * when a previous label is set, otherwise from a PointedCellSeeker; the settings it needs are
 * copied from this seeker on every lookup. The data direction sets the layout: with the DOWN
 * value, keys run down a column and values sit one column to the right; with any other value, keys
 * run across a row and values sit one row below. Reading stops at the first empty key, and writing
 * follows the map's iteration order.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.xml.tag.DataDirection;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 「マップ」構造の値をセルから取得/設定するCellSeeker。
 */
public class MappedCellSeeker extends AbstractCellSeeker {

    /*
     *  field from annotation.
     */
    private static final String DATA_DIRECTION_DOWN  = DataDirection.DOWN.getValue();
    private static final String DATA_DIRECTION_RIGHT = DataDirection.RIGHT.getValue();
    private String previousLabel;
    private String position;
    private String retrieveFrom;
    private String terminate;
    private String margedLabel;
    /**
     * Defaults to the RIGHT layout; getRowLimit, getOffsetKey and getOffsetValue only test for the
     * DOWN value, so any other string also gives the row layout.
     */
    private String dataDirection = DATA_DIRECTION_RIGHT;

    public MappedCellSeeker() {
        super();
    }

    @Override
    public void set(final Annotation an, final ExcelPOJOAnnotationParser parser) {
        parser.setCellSeeker(an, this);
    }

    @Override
    public boolean verify() throws IllegalArgumentException, ExcelPOJOException {

        super.verify(); // 使用対象（Read/Write）チェック

        // A seeker with neither a label nor a position could not locate a start cell, so verify
        // rejects it here rather than at read time.
        if (getPreviousLabel() == null || getPreviousLabel().isEmpty()) {
            if (getPosition() == null || getPosition().isEmpty()) {
                throw new IllegalArgumentException("Neither the label nor the position are specified.");
            }
        }

        return true;
    }

    @Override
    public Map<String, Object> seekCellValue(final Sheet sheet, final Class<?> type) throws ClassNotFoundException, LinkageError, IllegalArgumentException, ExcelPOJOException {
        // Zero offsets resolve the start cell exactly where the label or position puts it.
        return this.seekCellValue(sheet, new Offset(0, 0), new Offset(0, 0), new Offset(0, 0));
    }

    /**
     * The shift is added only to value cells, so values can be moved away from their keys while
     * key cells stay at base plus self.
     */
    protected Map<String, Object> seekCellValue(
            final Sheet sheet,
            final Offset base,
            final Offset self,
            final Offset shift) throws ClassNotFoundException, LinkageError, IllegalArgumentException, ExcelPOJOException {

        // LinkedHashMap keeps keys in sheet order; a repeated key overwrites the earlier value but
        // keeps the place of its first occurrence.
        final Map<String, Object> valueMap = new LinkedHashMap<>();

        // 開始位置の取得
        final Offset position = seekCellPosition(sheet, base, self);
        // An unresolved start cell (for example, an absent label) yields an empty map rather than
        // an error.
        if (position == null) {
            return valueMap;
        }

        // セルを読み込む上限を取得（行/列）
        final int rLimit = getRowLimit(sheet, position);

        // The bound is inclusive: with DOWN, a start row of 2 and a last row of 9 give rLimit 7,
        // so indices 0..7 cover rows 2..9.
        for (int rowIndex = 0; rowIndex <= rLimit; rowIndex++) {

            // セルを開始位置からの相対座標
            final Offset keyOffset = getOffsetKey(rowIndex);
            final Offset valOffset = getOffsetValue(rowIndex).add(shift);

            // キーの読み込み
            final String key = getCellValue(sheet, position, keyOffset, String.class);

            // キーがnullの場合は読み込み終了
            if (key == null || key.isEmpty()) {
                // A blank key ends the map even if later cells hold more keys.
                break;
            }

            // 値の読み込み
            final String val = getCellValue(sheet, position, valOffset, String.class);
            // Values are always read as String, whatever type the caller passed.
            valueMap.put(key, val);
        }

        return valueMap;
    }

    @Override
    protected Offset seekCellPosition(final Sheet sheet) throws IllegalArgumentException, ExcelPOJOException {
        return seekCellPosition(sheet, new Offset(), new Offset());
    }

    @Override
    protected Offset seekCellPosition(
            final Sheet sheet,
            final Offset base,
            final Offset self) throws IllegalArgumentException, ExcelPOJOException {

        final AbstractCellSeeker cs;
        // A label wins over a position when both are set; a null label counts as unset.
        if (getPreviousLabel() != null && !getPreviousLabel().isEmpty()) {
            // Only the label seeker gets marged label, retrieveFrom and range; the position is not
            // passed on.
            final LabeledCellSeeker lcs = new LabeledCellSeeker();
            lcs.setLabel(getPreviousLabel());
            lcs.setMargedLabel(getMargedLabel());
            lcs.setRetrieveFrom(getRetrieveFrom());
            lcs.setUse(getUse());
            lcs.setRange(getRange());
            cs = lcs;
        }
        else {
            // The point seeker needs only the position string and the use setting.
            final PointedCellSeeker pcs = new PointedCellSeeker();
            pcs.setPosition(getPosition());
            pcs.setUse(getUse());
            cs = pcs;
        }

        return cs.seekCellPosition(sheet, base, self);
    }

    @Override
    public void setValue(final Sheet sheet, final Object data) throws IllegalArgumentException, ExcelPOJOException {

        final Offset off = seekCellPosition(sheet);
        // Nothing is written for a null map or, as on read, for an optional label that is absent.
        if (off == null || data == null) {
            return;
        }

        // i is the entry's index along the key line; with RIGHT, the third entry (i = 2) writes
        // its key at (0, 2) and its value at (1, 2), relative to the start cell.
        int i = 0;
        for (final String key : ((Map<String, Object>)data).keySet()) {
            final Offset keyOffset = getOffsetKey(i);
            final Offset valOffset = getOffsetValue(i);

            // Keys pass through the same converter as values.
            setCellValue(createCell(sheet, off, keyOffset), key, getConverter());

            final Object val = ((Map<String, Object>)data).get(key);
            setCellValue(createCell(sheet, off, valOffset), val, getConverter());

            i++;
        }
    }

    @Override
    public void setValue(final Sheet sheet, final Offset base, final Offset self, final Object data) {
    }

    protected void setValue(
            final Sheet sheet,
            final Offset base,
            final Offset self,
            final Offset shift,
            final Object data) throws IllegalArgumentException, ExcelPOJOException {

        final Offset off = seekCellPosition(sheet, base, self);
        if (off == null || data == null) {
            return;
        }

        int i = 0;
        for (final String key : ((Map<String, Object>)data).keySet()) {
            final Offset keyOffset = getOffsetKey(i);
            // As in the shifted read, only value cells take the shift.
            final Offset valOffset = getOffsetValue(i).add(shift);

            setCellValue(createCell(sheet, off, keyOffset), key, getConverter());

            final Object val = ((Map<String, Object>)data).get(key);
            setCellValue(createCell(sheet, off, valOffset), val, getConverter());

            i++;
        }
    }

    public void setPreviousLabel(final String previousLabel) {
        this.previousLabel = previousLabel;
    }

    public String getPreviousLabel() {
        return this.previousLabel;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public void setRetrieveFrom(final String retrieveFrom) {
        this.retrieveFrom = retrieveFrom;
    }

    public String getRetrieveFrom() {
        return this.retrieveFrom;
    }

    public void setTerminate(final String until) {
        this.terminate = until;
    }

    public String getTerminate() {
        return this.terminate;
    }

    public void setMargedLabel(final String margedLabel) {
        this.margedLabel = margedLabel;
    }

    public String getMargedLabel() {
        return this.margedLabel;
    }

    public void setMargedRows(final boolean margedRows) {
    }

    public void setDataDirection(final String dataDirection) {
        this.dataDirection = dataDirection;
    }

    public String getDataDirection() {
        return this.dataDirection;
    }

    /*
     * 読み込む範囲(行か列)を取得
     */
    private int getRowLimit(final Sheet sheet, final Offset base) {

        // The DOWN limit counts the rows from the start row to the sheet's last row.
        if (getDataDirection().equals(DATA_DIRECTION_DOWN)) {
            // 下方向に読み込む場合→最終行までセルが続く
            return sheet.getLastRowNum() - base.rowIndex;
        }
        else {
            // 右方向に読み込む場合→シートに含まれる最大列までセルが続いているとみなす
            //   ただしこれだと個々のセルでキチンと何もデータがないことを確認しなくてはならない
            short limit = 0;

            // Runs through getLastRowNum, the last row's index; null rows are skipped because POI
            // returns null for rows never created.
            for (int i = 0; i <= sheet.getLastRowNum(); i++) {
                final Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }

                // POI's getLastCellNum is the last cell index plus one; a widest row reporting 5
                // with a start column of 1 gives a limit of 4, and the inclusive loop then reaches
                // column 5.
                final short lastCell = row.getLastCellNum();
                if (lastCell > limit) {
                    limit = lastCell;
                }
            }

            return limit - base.colIndex;
        }
    }

    /*
     * キーセルの相対座標を取得
     */
    private Offset getOffsetKey(final int index) {
        // Offsets are (row, column); keys sit in the start cell's column for DOWN and in its row
        // for RIGHT.
        final Offset r;

        if (getDataDirection().equals(DATA_DIRECTION_DOWN)) {
            r = new Offset(index, 0);
        }
        else {
            r = new Offset(0, index);
        }

        return r;
    }

    /*
     * 値セルの相対座標を取得
     */
    private Offset getOffsetValue(final int index) {
        final Offset r;

        // Index 3 with DOWN gives (3, 1), the cell beside the fourth key.
        if (getDataDirection().equals(DATA_DIRECTION_DOWN)) {
            r = new Offset(index, 1);
        }
        else {
            r = new Offset(1, index);
        }

        return r;
    }

}
