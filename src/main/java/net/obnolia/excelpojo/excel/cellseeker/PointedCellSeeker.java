/*
 * Reads or writes the single cell named by a one-based "(row, col)" position string. verify checks
 * that the string is present and has that format. parsePosition turns it into zero-based indices,
 * adds the base offset, and seekCellPosition then adds the self offset. Both reads and writes go
 * through that lookup.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * {@link PointedCell アノテーション}に情報を持つフィールドに対応する{@link ExcelCellSeeker}。
 * 設定された位置のセルを読み込む。
 */
public class PointedCellSeeker extends AbstractCellSeeker {

    /*
     *  field from annotation.
     */
    private String position;

    public PointedCellSeeker() {
        super();
    }

    @Override
    public void set(final Annotation an, final ExcelPOJOAnnotationParser parser) {
        parser.setCellSeeker(an, this);
    }

    @Override
    public boolean verify() throws IllegalArgumentException, ExcelPOJOException {

        super.verify(); // 使用対象（Read/Write）チェック

        if (getPosition() == null || getPosition().isEmpty()) {
            throw new IllegalArgumentException("The position is not specified.");
        }

        // positionの間違いがないかチェック
        final Pattern pattern = Pattern.compile("\\(\\s?[0-9]+\\s?,\\s?[0-9]+\\s?\\)");
        final Matcher matcher = pattern.matcher(getPosition());
        if (matcher.matches()) {
            return true;
        }
        else {
            throw new IllegalArgumentException("There is a mistake in the format of the position specification. \n" + "Format:(rowIndex, colIndex)  rowIndex={1,2,3,...}, colIndex={1,2,3,...}");
        }
    }

    @Override
    public Object seekCellValue(final Sheet sheet, final Class<?> type) throws ExcelPOJOException {

        // 位置情報を分解
        final Offset pos = seekCellPosition(sheet);

        // セルの値を読み込む
        return getCellValue(sheet, pos, type);
    }

    @Override
    protected Offset seekCellPosition(final Sheet sheet) {
        return seekCellPosition(sheet, new Offset(), new Offset());
    }

    @Override
    protected Offset seekCellPosition(
            final Sheet sheet,
            final Offset base,
            final Offset self) {

        // "(3, 2)" with base (10, 0) and self (0, 1) gives (2 + 10 + 0, 1 + 0 + 1) = (12, 2).
        return parsePosition(base).add(self);
    }

    @Override
    public void setValue(final Sheet sheet, final Object data) {

        // 位置情報を分解
        final Offset pos = seekCellPosition(sheet);

        // シートに書き込み
        setCellValue(getCell(sheet, pos), data, getConverter());
    }

    @Override
    public void setValue(final Sheet sheet, final Offset base, final Offset self, final Object data) {

        // 位置情報を分解
        final Offset pos = seekCellPosition(sheet, base, self);

        // シートに書き込み
        setCellValue(getCell(sheet, pos), data, getConverter());
    }

    private Offset parsePosition(final Offset base) {
        final String position = getPosition();
        // Drops the first and last characters (the parentheses) and splits on the comma; trim()
        // then removes the spaces the pattern allows.
        final String[] rowColumn = position.substring(1, position.length() - 1).split(",");
        // Subtracting 1 converts the one-based row from the string to POI's zero-based index
        // before the base is added.
        final int rowIndex = Integer.valueOf(rowColumn[0].trim()) - 1 + base.rowIndex;
        final int colIndex = Integer.valueOf(rowColumn[1].trim()) - 1 + base.colIndex;

        return new Offset(rowIndex, colIndex);
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public void setMargedRows(final boolean margedRows) {
    }

}
