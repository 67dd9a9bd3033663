/*
 * Provides the shared machinery for seekers that find a cell on a POI sheet and read or write its
 * value, while subclasses supply configuration, position lookup and writing. Positions are Offset
 * pairs of 0-based row and column. Callers pass a start Offset and a per-step Offset, and
 * getCell/createCell fetch or create the row and cell at their sum. An optional range string
 * "(r1,c1)-(r2,c2)" in 1-based indexes is checked by verify and turned into 0-based start and end
 * Offsets. The getStart/getLimit helpers then clamp loop bounds with it. All value conversion goes
 * through ExcelUtils.
 */
package net.obnolia.excelpojo.excel;

import java.lang.annotation.Annotation;
import java.util.regex.Pattern;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.xml.ExcelPOJOXmlParser;
import net.obnolia.excelpojo.xml.tag.Use;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Element;

public abstract class AbstractCellSeeker
{
  /**
   * ExcelPOJO を内部からコントロールするための内部制御用オブジェクト。<br>
   * このオブジェクトの参照を保持することで
   * Excel テンプレートと POJO との相互変換を行うためのフレームワークである ExcelPOJO の機能を利用できる。
   */
  private ExcelPOJOBridge  excelPOJOBridge;
  /**
   * Starts at the NONE value of Use, so a seeker whose use is never set does not match
   * Use.REQUIRED where callers compare against it.
   */
  private String           use  = Use.NONE.getValue();
  /**
   * Null until setRange is called; every range helper treats null or empty as "no range" before
   * trying to parse it.
   */
  private String           range;

  public abstract void set(Element excelPOJOElement, ExcelPOJOXmlParser excelPOJOXmlParser);

  public abstract void set(Annotation excelPOJOAnotation,
                           ExcelPOJOAnnotationParser excelPOJOAnnotationParser)
         throws ClassNotFoundException, LinkageError;

  /**
   * The repeats subclass returns a list or array here, shaped by its listClass setting, rather
   * than a single cell value.
   */
  public abstract Object seekCellValue(Sheet sheet, Class<?> fieldType)
         throws ClassNotFoundException, LinkageError, CellNotFoundException,  
                IllegalArgumentException, ExcelPOJOException;

  /**
   * 指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置を計算する。<br><br>
   * 
   * 設定ファイルや Annotation では行、列を 1～ のインデックスで(1,1), (1,2)のように指定するが、
   * 本クラス内部でセル座標を保持する際は 0～ のインデックスとして保持する。<br>
   * 
   * @param sourceSheet
   *        セル位置が計算される対象となる POJO のフィールドのテンプレート Sheet
   * @param fromOffset
   *        セル位置の基準となる開始セルの座標
   * @param thisOffset
   *        デフォルトで保持しているオフセット
   * @return 指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置
   * @throws CellNotFoundException
   *         指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置が
   *         POJO のフィールドのテンプレート Sheet の座標範囲を逸脱していた場合
   * @throws IllegalArgumentException
   *         パラメータにフォーマット誤りが存在する場合
   * @throws ExcelPOJOException
   *         予期せぬエラーが発生した場合
   */
  protected abstract Offset seekCellPosition(org.apache.poi.ss.usermodel.Sheet sourceSheet,
                                             Offset fromOffset, Offset thisOffset)
            throws CellNotFoundException, IllegalArgumentException, ExcelPOJOException;

  /**
   * 指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置を計算する。<br><br>
   * 処理クラス内部で開始セル座標、デフォルトオフセットの判断をすることになる場合用のメソッドとする。<br><br> 
   * 
   * @param sourceSheet
   *        セル位置が計算される対象となる POJO のフィールドのテンプレート Sheet
   * @return 指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置
   * @throws CellNotFoundException
   *         指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置が
   *         POJO のフィールドのテンプレート Sheet の座標範囲を逸脱していた場合
   * @throws IllegalArgumentException
   *         パラメータにフォーマット誤りが存在する場合
   * @throws ExcelPOJOException
   *         予期せぬエラーが発生した場合
   * @see    seekCellPosition
   */
  protected abstract Offset seekCellPosition(org.apache.poi.ss.usermodel.Sheet sourceSheet)
            throws CellNotFoundException, IllegalArgumentException, ExcelPOJOException;

  /**
   * 指定された Sheet に対して指定された値を指定された位置に設定する。
   * 
   * @param targetSheet
   * @param fromOffset
   * @param thisOffset
   * @param value
   * @throws CellNotFoundException
   *         指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置が
   *         POJO のフィールドのテンプレート Sheet の座標範囲を逸脱していた場合
   */
  protected abstract void setValue(org.apache.poi.ss.usermodel.Sheet targetSheet, Offset fromOffset, Offset thisOffset, Object value)
            throws CellNotFoundException;

  /**
   * 指定された Sheet に対して指定された値を設定する。<br><br>
   * 
   * @param targetSheet
   * @param value
   * @throws CellNotFoundException
   *         指定された開始セルの位置を基準にインスタンスが保持する座標情報を足し合わせたセル位置が
   *         POJO のフィールドのテンプレート Sheet の座標範囲を逸脱していた場合
   * @throws IllegalArgumentException
   *         パラメータにフォーマット誤りが存在する場合
   * @throws ExcelPOJOException
   *         予期せぬエラーが発生した場合
   */
  public abstract void setValue(org.apache.poi.ss.usermodel.Sheet targetSheet, Object value)
            throws CellNotFoundException, IllegalArgumentException, ExcelPOJOException;

  /**
   * 処理クラスが保持する各パラメータの値のフォーマットについて座標範囲の指定について検証する。
   * 
   * @return true:処理クラスが保持する各パラメータの値のフォーマットが正しい場合。パラメータの設定不足などのエラーがあった場合は例外を throw する。
   * @throws IllegalArgumentException
   *         パラメータにフォーマット誤りが存在する場合
   * @throws ExcelPOJOException
   *         予期せぬエラーが発生した場合
   */
  public boolean verify() throws IllegalArgumentException, ExcelPOJOException
  {
    // 座標範囲として不適切な文字列でないかのチェック
    final Pattern pattern = Pattern.compile("\\(\\s?-?[0-9]+\\s?,\\s?-?[0-9]+\\s?\\)-\\(\\s?-?[0-9]+\\s?,\\s?-?[0-9]+\\s?\\)");
    // Each number may have a leading minus and one optional space on either side, so "(1,2)-(3,4)"
    // and "( 1 , 2 )-( 0 , 3 )" pass, while a lone "(1,2)" or a double space fails. A null or
    // empty range skips the check entirely.
    if(getRange() != null && !getRange().isEmpty() && !pattern.matcher(getRange()).matches())
      throw new IllegalArgumentException("There is a mistake in the format of the range specification. "
                                         + "\n"
                                         + "Format:(startRowIndex, startColIndex)-(endRowIndex, endColIndex)"
                                         + "  "
                                         + "rowIndex={1,2,3,...}, colIndex={1,2,3,...}");
    
    // Failure is reported only by exception, so a call either returns true or throws.
    return true;
  }

  /**
   * Passes a zero Offset, so cellOffset alone decides the cell.
   */
  protected <T> T getCellValue(org.apache.poi.ss.usermodel.Sheet sheet, Offset cellOffset, Class<T> fieldCls) {
    // ここではデフォルトオフセットは指定しない
    return getCellValue(sheet, cellOffset, new Offset(), fieldCls);
  }

  /**
   * Goes through getCell, so reading a position that has no row or cell yet creates them on the
   * sheet. A null fromOffset reaches ExcelUtils as a null cell.
   */
  protected <T> T getCellValue(org.apache.poi.ss.usermodel.Sheet sheet, Offset fromOffset, Offset thisOffset, Class<T> fieldCls) {
    org.apache.poi.ss.usermodel.Cell cell = getCell(sheet, fromOffset, thisOffset);
    return getCellValue(cell, fieldCls);
  }

  @SuppressWarnings("unchecked")
  public <T> T getCellValue(org.apache.poi.ss.usermodel.Cell cell, Class<T> fieldCls) {
    // The cast to T is unchecked; ExcelUtils chooses the conversion from fieldCls, and a mismatch
    // would only surface where the caller uses the result.
    return (T)ExcelUtils.getCellValue(cell, fieldCls);
  }

  @SuppressWarnings("deprecation")
  protected Cell createCell(org.apache.poi.ss.usermodel.Sheet sheet, Offset fromOffset, Offset thisOffset) {

    // The row is the sum of both offsets: from (3,1) and this (2,0) give row 5. getRow returns
    // null for a row that was never written, so the row is created instead.
    org.apache.poi.ss.usermodel.Row targetRow = sheet.getRow(fromOffset.rowIndex + thisOffset.rowIndex);
    if (targetRow == null) {
      targetRow = sheet.createRow(fromOffset.rowIndex + thisOffset.rowIndex);
    }
    // The column is summed the same way, so the example above gives column 1. A missing cell is
    // created, and the method never returns null.
    org.apache.poi.ss.usermodel.Cell targetCell = targetRow.getCell(fromOffset.colIndex + thisOffset.colIndex);
    if (targetCell == null) {
      targetCell = targetRow.createCell(fromOffset.colIndex + thisOffset.colIndex);
    }
    return targetCell;
  }

  protected org.apache.poi.ss.usermodel.Cell getCell(org.apache.poi.ss.usermodel.Sheet sheet, Offset fromOffset) {
    // ここではデフォルトオフセットは指定しない
    return getCell(sheet, fromOffset, new Offset());
  }

  protected org.apache.poi.ss.usermodel.Cell getCell(org.apache.poi.ss.usermodel.Sheet sheet, Offset fromOffset, Offset thisOffset) {
    // A null start, which seekCellPosition can return when the start cell is absent, yields null
    // rather than a cell.
    if (fromOffset == null) return null;

    return createCell(sheet, fromOffset, thisOffset);
  }

  /**
   * All conversion of the value to a cell type is left to ExcelUtils.
   */
  protected void setCellValue(org.apache.poi.ss.usermodel.Cell cell, Object value) {
    ExcelUtils.setCellValue(cell, value);
  }

  /**
   * ExcelPOJOBridge を内部にセットする。<br>
   * ExcelPOJOBridge は ExcelPOJO を内部からコントロールするための内部制御用オブジェクトで、このオブジェクトの参照を保持することで
   * Excel テンプレートと POJO との相互変換を行うためのフレームワークである ExcelPOJO の機能を利用できる。
   * @param  excelPOJOBridge
   * @see    #getExcelPOJOBridge()
   */
  public void setExcelPOJOBridge(ExcelPOJOBridge excelPOJOBridge)  { this.excelPOJOBridge = excelPOJOBridge; }

  /**
   * ExcelPOJOBridge を内部から取り出す。<br>
   * ExcelPOJOBridge は ExcelPOJO を内部からコントロールするための内部制御用オブジェクトで、このオブジェクトの参照を保持することで
   * Excel テンプレートと POJO との相互変換を行うためのフレームワークである ExcelPOJO の機能を利用できる。
   * @return ExcelPOJOBridge
   * @see    #setExcelPOJOBridge(ExcelPOJOBridge)
   */
  public ExcelPOJOBridge getExcelPOJOBridge()  { return excelPOJOBridge; }

  /**
   * このオプションの名称の通りに use のデフォルト値は none で何も処理を規定しない。
   * @param use
   */
  public void setUse(String use)   { this.use = use; }
  public String getUse()   { return use; }

  /**
   * 範囲指定は以下のフォーマットで指定する
   * 　(startRowIndex, startColIndex)-(endRowIndex, endColIndex)
   * rowIndex と colIndex は 1 ～ の値で指定する。
   * @param range
   */
  public void setRange(String range)   { this.range = range; }
  public String getRange()   { return range; }

  /**
   * Each call re-parses the range string, and both accessors assume a non-null range in the
   * verified format.
   */
  protected Offset getRangeStartCell()  { return convRangeString2Offset(true); }
  protected Offset getRangeEndCell()    { return convRangeString2Offset(false); }

  /**
   * 範囲指定の開始セルまたは終了セルを 1 ～ のインデックスから 0 ～ のインデックスに変換して返す。<br>
   * 範囲指定は以下のフォーマットを想定している。
   *  (startRowIndex, startColIndex)-(endRowIndex, endColIndex)
   * 
   * @param isStartCell
   * @return 開始セル(isStartCell が true の場合)または終了セルのオフセット
   */
  private Offset convRangeString2Offset(boolean isStartCell) {
    // 例)(1,10)-(2,20)
    String[] splits = getRange().split("\\)-\\(");
    // Splitting "(1,10)-(2,20)" on ")-(" leaves "(1,10" and "2,20)", so the start part drops its
    // first character and the end part drops its last.
    String splitRange = (isStartCell ? splits[0] : splits[1]);
    String[] rowcols = (isStartCell ?
                        splitRange.substring(1).split(",") :
                        splitRange.substring(0, splitRange.length() - 1).split(",")
    );
    // Converts to 0-based: "(1,10)" gives row 0, column 9. A written 0, as produced for the open
    // end marker, comes back as -1.
    int rowIdx = Integer.valueOf(rowcols[0].trim()) - 1;
    int colIdx = Integer.valueOf(rowcols[1].trim()) - 1;
    return new Offset(rowIdx, colIdx);
  }
  /**
   * Builds a 1-based range from a 0-based start plus a relative end offset. For example, from
   * (4,2) with range offset (-1,0), the end row stays -1 and the end column is 2, giving
   * "(5,3)-(0,3)", which converts back to start (4,2) and end (-1,2).
   */
  protected String convertOffset2RangeString(Offset fromOffset, Offset rangeOffset) {
    int startRowIdx = fromOffset.rowIndex;
    int startColIdx = fromOffset.colIndex;
    // 範囲指定のオフセットにおいて -1 となっているものは「最後」という意味なので、
    // ここでは処理なしで -1 のままとする
    int endRowIdx = (rangeOffset.rowIndex < 0 ? -1 : fromOffset.rowIndex + rangeOffset.rowIndex);
    int endColIdx = (rangeOffset.colIndex < 0 ? -1 : fromOffset.colIndex + rangeOffset.colIndex);
    String startCell = String.format("(%d,%d)", startRowIdx + 1, startColIdx + 1);
    String endCell   = String.format("(%d,%d)", endRowIdx + 1,   endColIdx + 1);
    return startCell + "-" + endCell;
  }
  protected int getStartRowIndex(int currentRowIndex, int initialRowIndex) {

    // Takes the larger of the two inputs, then raises it to the range start row if that is later.
    // For example, current 2, initial 5 and range "(8,1)-..." give 7. A range starting in row 1
    // converts to 0, fails the > 0 test and is ignored.
    int startRowIndex = (currentRowIndex > initialRowIndex ? currentRowIndex : initialRowIndex);
    if (getRange() != null && !getRange().isEmpty() && getRangeStartCell().rowIndex > 0) {
      startRowIndex = (startRowIndex > getRangeStartCell().rowIndex ? startRowIndex : getRangeStartCell().rowIndex);
    }
    return startRowIndex;
  }
  protected int getLimitRowIndex(int primitiveLimitRowIndex) {
    
    int limitRowIndex = primitiveLimitRowIndex;
    // Lowers the limit to the range end row when that is smaller. For example, primitive 100 and
    // end "(20,3)" give 19. An open end, stored as -1, leaves the primitive limit unchanged.
    if (getRange() != null && !getRange().isEmpty() && getRangeEndCell().rowIndex > 0) {
      limitRowIndex = (limitRowIndex < getRangeEndCell().rowIndex ? limitRowIndex : getRangeEndCell().rowIndex);
    }
    return limitRowIndex;
  }
  protected int getStartColIndex(int currentColIndex, int initialColIndex) {

    // rangeStartCell が指定されている場合は currentColIndex、initialColIndex と比較して大きい方を初期位置とする。
    int startColIndex = currentColIndex > initialColIndex ? currentColIndex : initialColIndex;
    // Same rule as the row start, applied to columns: a range start column converted to 0 does not
    // count.
    if (getRange() != null && !getRange().isEmpty() && getRangeStartCell().colIndex > 0) {
      startColIndex = (startColIndex > getRangeStartCell().colIndex ? startColIndex : getRangeStartCell().colIndex);
    }
    return startColIndex;
  }
  protected int getLimitColumnIndex(int primitiveLimitColIndex) {

    int    limitColIndex = primitiveLimitColIndex;
    // Same rule as the row limit, applied to columns: an open end column of -1 keeps
    // primitiveLimitColIndex.
    if(getRange() != null && !getRange().isEmpty() && getRangeEndCell().colIndex > 0) {
      // rangeEndCell で endColIndex が指定されている場合は、それと比較して小さい方が終了位置とする。
      // ここでは0ベースとして処理する。
      limitColIndex = limitColIndex < getRangeEndCell().colIndex ? limitColIndex : getRangeEndCell().colIndex;
    }
    return limitColIndex;
  }

  /**
   * テンプレートシート上のセルのオフセットを指定するためのパラメータ。<br>
   */
  protected class Offset {
    /**
     * Both fields are public and mutable, and a new Offset is (0,0), which callers use as "no
     * extra offset".
     */
    public int rowIndex = 0;
    public int colIndex = 0;

    public Offset() { }
    /**
     * Copies the two ints, so later add calls on the copy leave fromOffset untouched.
     */
    public Offset(Offset fromOffset) {
      this.rowIndex = fromOffset.rowIndex;
      this.colIndex = fromOffset.colIndex;
    }
    public Offset(int rowIndex, int colIndex) {
      this.rowIndex = rowIndex;
      this.colIndex = colIndex;
    }
    /**
     * 指定されたオフセットのインスタンスの加算を行う。
     * @param addition
     * @return 自身(this オブジェクト)
     */
    public Offset add(Offset addition) {
      // Mutates and returns this, so chained adds change the receiver; take a copy first to keep
      // the original.
      rowIndex += addition.rowIndex;
      colIndex += addition.colIndex;
      return this;
    }
    /**
     * このオフセットの正負を反転したオフセットを返す。
     * @return 正負を反転した新しいオフセット
     */
    public Offset negate() {
      // Unlike add, returns a new instance and leaves this unchanged.
      return new Offset(-rowIndex, -colIndex);
    }
  }
}
