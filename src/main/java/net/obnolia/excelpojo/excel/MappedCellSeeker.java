/*
 * Reads and writes a block of key/value pairs anchored at one cell, found either from a preceding
 * label or from a fixed (row, col) position. Finding the anchor is handed to a LabeledCellSeeker
 * or PointedCellSeeker, built fresh on each call from this seeker's settings. From the anchor,
 * dataDirection sets the layout. With RIGHT, the default, keys run along the anchor row and each
 * value sits one row below its key; with DOWN, keys run down the anchor column and each value sits
 * one column to the right. Reading stops at the first blank key, and writing lays out the map
 * entries in iteration order.
 */
package net.obnolia.excelpojo.excel;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.xml.ExcelPOJOXmlParser;
import net.obnolia.excelpojo.xml.tag.DataDirection;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Element;

/**
 * mapped セルを検索・取得するクラスです.<br>
 */
public class MappedCellSeeker extends AbstractCellSeeker {

    /**
     * デフォルトのプロパティデータの格納方向: 下方向.
     */
    private static final String DATA_DIRECTION_DOWN = DataDirection.DOWN.getValue();

    /**
     * デフォルトのプロパティデータの格納方向: 右方向.
     */
    private static final String DATA_DIRECTION_RIGHT = DataDirection.RIGHT.getValue();

    /**
     * このプロパティの直前にあるラベル文字列を格納するフィールドです.
     */
    private String previousLabel;

    /**
     * このフィールドのファイル内での位置を表す文字列を格納するフィールドです.
     */
    private String position;

    /**
     * セル位置を特定するためにラベルセルを検索する向きを格納するフィールドです.
     */
    private String retrieveFrom;

    /**
     * データの終わりを示す文字列を格納するフィールドです.
     */
    private String terminate;

    /**
     * ラベルセルの余白を格納するフィールドです.
     */
    private String margedLabel;

    /**
     * データの格納方向を格納するフィールドです.
     */
    private String dataDirection = DATA_DIRECTION_RIGHT;

    /**
     * インスタンスを生成します.<br>
     */
    public MappedCellSeeker() {
        // DO NOTHING.
    }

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
        super.verify();

        // At least one of previousLabel and position must be non-empty; if both are set,
        // seekCellPosition uses the label and ignores position.
        if ((getPreviousLabel() == null || getPreviousLabel().isEmpty())
                && (getPosition() == null || getPosition().isEmpty())) {
            throw new IllegalArgumentException("Neither the label nor the position are specified.");
        }

        return true;
    }

    @Override
    public Map<String, Object> seekCellValue(Sheet sheet, Class<?> elementClassMappedToCell)
            throws ClassNotFoundException, LinkageError, IllegalArgumentException, ExcelPOJOException {
        // The element class is not used; reading always starts with zero base, margin and element
        // offsets.
        return seekCellValue(sheet, new Offset(0, 0), new Offset(0, 0), new Offset(0, 0));
    }

    /**
     * baseOffset and offset go to the anchor lookup unchanged, while elementsOffset moves only the
     * value cells relative to their keys.
     */
    protected Map<String, Object> seekCellValue(
            Sheet sheet, Offset baseOffset, Offset offset, Offset elementsOffset)
            throws ClassNotFoundException, LinkageError, IllegalArgumentException, ExcelPOJOException {
        Map<String, Object> propertyDataMap = new LinkedHashMap<String, Object>();
        Offset targetCellPosition = seekCellPosition(sheet, baseOffset, offset);

        // The anchor is null only when the label seeker misses an optional label, and then the
        // result is an empty map instead of an exception.
        if (targetCellPosition == null) { return propertyDataMap; }

        // 取得処理.
        int limitIndex = getLimitIndex(sheet, targetCellPosition);
        // The loop bound is inclusive. Example: going RIGHT with the anchor at column 2 and the
        // widest row's getLastCellNum at 6, the limit is 4, so indexes 0..4 cover columns 2..6.
        for (int index = 0; index <= limitIndex; index++) {
            Offset keyOffset = getOffsetKey(index);
            Offset valueOffset = getOffsetValue(index).add(elementsOffset);

            // キーと値は文字列として取得する.
            String key = getCellValue(sheet, targetCellPosition, keyOffset, String.class);
            // The first null or empty key ends the read, so any pairs after a blank key cell are
            // never collected.
            if (key == null || key.isEmpty()) { break; }

            String value = getCellValue(sheet, targetCellPosition, valueOffset, String.class);

            // LinkedHashMap keeps sheet order; a duplicate key keeps its first position but takes
            // the later value.
            propertyDataMap.put(key, value);
        }

        return propertyDataMap;
    }

    /**
     * セルの位置を特定します.<br>
     */
    @Override
    protected Offset seekCellPosition(Sheet sheet) throws IllegalArgumentException, ExcelPOJOException {
        return seekCellPosition(sheet, new Offset(), new Offset());
    }

    /**
     * セルの位置を特定します.<br>
     */
    @Override
    protected Offset seekCellPosition(Sheet sheet, Offset baseOffset, Offset offset)
            throws IllegalArgumentException, ExcelPOJOException {
        AbstractCellSeeker cellSeeker = null;

        // セルシーカーの生成と移譲.
        if (getPreviousLabel() != null && !getPreviousLabel().isEmpty()) {
            // PreviousLabel からターゲットセルを見つける場合.
            LabeledCellSeeker seeker = new LabeledCellSeeker();

            seeker.setLabel(getPreviousLabel());
            seeker.setMargedLabel(getMargedLabel());
            seeker.setRetrieveFrom(getRetrieveFrom());
            seeker.setUse(getUse());
            seeker.setRange(getRange());
            cellSeeker = seeker;
        } else {
            // Position からターゲットセルを見つける場合.
            PointedCellSeeker seeker = new PointedCellSeeker();

            // The pointed seeker gets only position and use, so range, margedLabel and
            // retrieveFrom have no effect in position mode.
            seeker.setPosition(getPosition());
            seeker.setUse(getUse());
            cellSeeker = seeker;
        }

        // Both offsets pass through unchanged, so label and position modes shift the anchor the
        // same way the delegate does.
        return cellSeeker.seekCellPosition(sheet, baseOffset, offset);
    }

    /**
     * シートにコレクションをマッピングします.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setValue(Sheet sheet, Object mapCollection) throws IllegalArgumentException, ExcelPOJOException {
        Offset targetCellPosition = seekCellPosition(sheet);
        // As on read, nothing is written when the label of an optional field is absent.
        if (targetCellPosition == null) { return; }

        Map<String, ?> map = (Map<String, ?>) mapCollection;

        int index = 0;
        for (String key : map.keySet()) {
            // Each value must be a String or null here, because the cast throws ClassCastException
            // on any other type.
            String value = (String) map.get(key);

            // Keys and values go to the same offsets the reader uses with a zero elementsOffset,
            // so a written block reads back in the same order.
            Cell keyCell = createCell(sheet, targetCellPosition, getOffsetKey(index));
            setCellValue(keyCell, key);

            Cell valueCell = createCell(sheet, targetCellPosition, getOffsetValue(index));
            setCellValue(valueCell, value);

            index++;
        }
    }

    @Override
    protected void setValue(Sheet sheet, Offset offset, Offset margin, Object collection) {
        // This method is not implemented.
    }

    /**
     * オフセットを加味してシートにマップを書き込みます.<br>
     */
    @SuppressWarnings("unchecked")
    protected void setValue(Sheet targetSheet, Offset baseOffset, Offset offset, Offset elementsOffset, Object instance)
            throws IllegalArgumentException, ExcelPOJOException {
        // Unlike the two-argument setValue, values are written as objects, and elementsOffset
        // moves only the value cells, as in the matching read overload.
        Offset foundCellPosition = seekCellPosition(targetSheet, baseOffset, offset);
        if (foundCellPosition == null) { return; }
        Map<String, ?> map = (Map<String, ?>) instance;

        int index = 0;
        for (String key : map.keySet()) {
            Cell keyCell = createCell(targetSheet, foundCellPosition, getOffsetKey(index));
            setCellValue(keyCell, key);

            Object value = map.get(key);
            Cell valueCell = createCell(targetSheet, foundCellPosition, getOffsetValue(index).add(elementsOffset));
            setCellValue(valueCell, value);

            index++;
        }
    }

    /**
     * 直前のラベル文字列を設定します.
     */
    public void setPreviousLabel(String value) {
        this.previousLabel = value;
    }

    /**
     * 直前のラベル文字列を取得します.
     */
    public String getPreviousLabel() {
        return this.previousLabel;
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
     * プロパティの列の終端を設定します.
     */
    public void setTerminate(String value) {
        this.terminate = value;
    }

    /**
     * プロパティの列の終端を取得します.
     */
    public String getTerminate() {
        return this.terminate;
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

    /**
     * データの格納方向を設定します.
     */
    public void setDataDirection(String dataDirection) {
        this.dataDirection = dataDirection;
    }

    /**
     * データの格納方向を取得します.
     */
    public String getDataDirection() {
        return this.dataDirection;
    }

    /**
     * Returns the largest pair index worth scanning from the anchor: with DOWN, the rows left
     * below it; otherwise the columns from it to the widest row's getLastCellNum.
     */
    private int getLimitIndex(Sheet sheet, Offset targetIndexes) {
        int lastIndex = 0;

        // The comparison is an exact, case-sensitive equals, so any value other than DOWN's string
        // is laid out to the right.
        if (getDataDirection().equals(DATA_DIRECTION_DOWN)) {
            lastIndex = sheet.getLastRowNum() - targetIndexes.rowIndex;
        } else {
            // 各行の最終セル番号の最大値を求める.
            short max = 0;
            for (int i = 0; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) { continue; }

                // POI returns -1 for a row with no cells, and since max starts at 0 such rows
                // never change the result.
                short cellNum = row.getLastCellNum();
                max = (cellNum > max) ? cellNum : max;
            }
            lastIndex = max - targetIndexes.colIndex;
        }

        return lastIndex;
    }

    /**
     * The key for index n is at (n, 0) going down and at (0, n) going right, relative to the
     * anchor.
     */
    private Offset getOffsetKey(int index) {
        Offset keyOffset = null;
        if (getDataDirection().equals(DATA_DIRECTION_DOWN)) {
            keyOffset = new Offset(index, 0);
        } else {
            keyOffset = new Offset(0, index);
        }
        return keyOffset;
    }

    /**
     * The value for index n sits beside its key: at (n, 1) going down and at (1, n) going right.
     */
    private Offset getOffsetValue(int index) {
        Offset valueOffset = null;
        if (getDataDirection().equals(DATA_DIRECTION_DOWN)) {
            valueOffset = new Offset(index, 1);
        } else {
            valueOffset = new Offset(1, index);
        }
        return valueOffset;
    }

    public void setMargedRows(boolean margedRows) {
    }

}
