/*
 * Reads and writes a repeated block of target-class objects laid out from a start cell found by
 * label or by position. For each step, seekCellValue creates a fresh target instance. It fills
 * each property from the child seeker registered for it in the bridge's targetClassProperties:
 * labeled children get a range anchored at the start and are read at the step offset, mapped
 * children get the start and their own offsets, and any other seeker reads independently. A step
 * with no non-empty labeled value, or whose labeled value equals terminate, ends the loop, and the
 * collected objects are shaped by listClass. setValue walks a list or array the same way, writing
 * each element at its step offset.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.bean.Utils;
import net.obnolia.excelpojo.excel.CellNotFoundException;
import net.obnolia.excelpojo.xml.tag.Use;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;

public abstract class AbstractRepeatsSeeker extends AbstractCellSeeker
{
  private   String   label;
  private   String   position;
  private   String   terminate;
  private   String   retrieveFrom;
  /**
   * Defaults to ArrayList, so unless it is cleared, verify loads the class and results come back
   * as a new ArrayList copy.
   */
  private   String   listClass = "java.util.ArrayList";
  /**
   * Either this flag or the flag on a labeled child turns on look-back for empty cells during
   * reading.
   */
  private   boolean  margedRows = false;
  private   String   margedLabel;
  /**
   * Starts as an empty string, so verify can call isEmpty on it; only its syntax is checked here.
   */
  private   String   succeedFields = "";

  /**
   * Used as the inclusive upper bound of the step loop in seekCellValue.
   */
  abstract int getRowLimit(org.apache.poi.ss.usermodel.Sheet sheet);
  abstract AbstractCellSeeker.Offset getOffset(int index);
  abstract AbstractCellSeeker.Offset getOffset4MappedCell(int index);

  public boolean verify() throws IllegalArgumentException, ExcelPOJOException
  {
    // Runs the range format check before the checks specific to repeats.
    super.verify();
    
    //
    // 設定パラメータのチェック
    //
    if ((getLabel() == null || getLabel().isEmpty()) && (getPosition() == null || getPosition().isEmpty())) {
      // At least one of label or position must be non-empty; when both are set, seekCellPosition
      // uses the label.
      throw new IllegalArgumentException("Neither the label nor the position are specified.");
    }
    
    // succeedFields の構文チェック。
    // 全体としては {fieldName1 = parentFieldName1 [, fieldName2 = parentFieldName2]...} の構文だけのチェックを行う。
    final Pattern pattern = Pattern.compile("\\{(\\s?\\w+(_\\w+)*\\s?=\\s?\\w+(_\\w+)*\\s?)(,(\\s?\\w+(_\\w+)*\\s?=\\s?\\w+(_\\w+)*\\s?))*\\}");
    // For example, "{a = b, c_d=e}" passes, while "{}" or a missing brace fails.
    if(!getSucceedFields().isEmpty() && !pattern.matcher(getSucceedFields()).matches())
      throw new IllegalArgumentException("There is a mistake in the format of the succeedFields specification. "
                                         + "\n"
                                         + "Format:{fieldName1 = parentFieldName1 [, fieldName2 = parentFieldName2]...}");
    
    // listClass
    if (!getListClass().isEmpty()) {
      try {
        // The class is resolved by name; any failure, including the IllegalArgumentException
        // below, is caught and rethrown wrapped in ExcelPOJOException.
        Class<?> listCls = ClassUtils.forName(getListClass());
        // Accepts List itself, any List implementation, or an array class.
        if (ClassUtils.isAssignable(List.class, listCls) || listCls.isArray()) {
          return true;
        }
        else {
          throw new IllegalArgumentException("There is an invalid class in the listClass specification. ");
        }
      }
      catch (Throwable t) {
        // ClassNotFoundExceptionなど
        throw new ExcelPOJOException(t);
      }
    }
    
    return true;
  }

  /**
   * 開始セルを基準として、配下のセルシーカーに設定する範囲指定の終了セルを求めるためのオフセットを返す。
   * 
   * @return 範囲指定用のオフセット
   */
  protected abstract AbstractCellSeeker.Offset getRangeOffset();

  /**
   * 開始セルから繰り返し方向にセルを読み込み、対象クラスのインスタンスのリストを作成する。<br>
   * ラベルの値が空の行(列)、または terminate の値と一致するラベルが現れた時点で読み込みを終了する。
   * 
   * @param sheet
   *        テンプレートの Sheet
   * @param fieldCls
   *        このフィールドの型
   * @return listClass の指定に応じて変換した読み込み結果
   */
  @SuppressWarnings("rawtypes")
  public Object seekCellValue(org.apache.poi.ss.usermodel.Sheet sheet, Class<?> fieldCls)
         throws ClassNotFoundException, LinkageError, 
                IllegalArgumentException, ExcelPOJOException
  {
    // Collects one object per accepted step, in step order.
    ArrayList<Object> populationObjs = new ArrayList<Object>();

    // 開始セルの座標の取得なので、開始セル、デフォルトオフセットとも (0, 0) となる
    AbstractCellSeeker.Offset startCellPosition = this.seekCellPosition(sheet);
    // With no start cell, a REQUIRED use throws, and any other use yields an empty result shaped
    // by listClass.
    if (startCellPosition == null) {
      // 開始セルが取得できなかった場合
      if (Use.equalsIgnoreCase(Use.REQUIRED, this.getUse())) {
        // コンフィグで必須として指定されている場合
        throw new CellNotFoundException("label='" + this.getLabel() + "'");
      }
      // コンフィグで必須と指定されていない場合は空のリストを返す
      return convertListObject(populationObjs, ClassUtils.forName(getExcelPOJOBridge().getTargetClass()));
    }
    
    // 繰り返し起点のセルの位置からセルデータの読み込みを行う。
    HashMap<String, CellSeeker> targetClassProperties = getExcelPOJOBridge().getTargetClassProperties();
    // Steps run from 0 up to this bound inclusive, unless an empty or terminating step stops them
    // earlier.
    final int rowLimit = getRowLimit(sheet);
    boolean  isContinuousRows;
    for (int rowIndex = 0; rowIndex <= rowLimit; rowIndex++) {

      // Each step gets a newly instantiated target object, so steps share no field values.
      Class<?> objectCls = ClassUtils.forName(getExcelPOJOBridge().getTargetClass());
      ExcelPOJOAnnotationParser excelPOJOAnnotationParser = new ExcelPOJOAnnotationParser();
      excelPOJOAnnotationParser.setTargetClassProperties(targetClassProperties, objectCls);
      Object  populationObj = Utils.instantiateTarget(getExcelPOJOBridge().getTargetClass());
  
      // Only labeled children can set this to true, so a target with no LabeledCellSeeker property
      // stops after step 0 and adds nothing.
      isContinuousRows = false;
      for (Iterator<String> iter = targetClassProperties.keySet().iterator(); iter.hasNext(); /* empty */) {
        String fieldName = iter.next();
        
        PropertyDescriptor fieldPD  = 
            BeanUtils.getPropertyDescriptor(objectCls, fieldName);
        // Properties registered in the map but missing from the target class are skipped.
        if (fieldPD == null) {
          // 対象クラスにフィールドが無ければ処理対象外とする
          continue;
        }

        CellSeeker seeker = targetClassProperties.get(fieldName);
        seeker.verify();
        if (seeker instanceof LabeledCellSeeker) {
          LabeledCellSeeker labeledCellSeeker = (LabeledCellSeeker)seeker;
          // 座標取得時の範囲指定を反映させるためのプロパティ更新
          labeledCellSeeker.setRange(convertOffset2RangeString(startCellPosition, getRangeOffset()));
          // ターゲットとなるフィールドの現在の繰り返し位置のセル
          AbstractCellSeeker.Offset cellPosition =
              labeledCellSeeker.seekCellPosition(sheet, startCellPosition, this.getOffset(rowIndex));

          // The cell is read as text to test for emptiness and for the terminate value, then read
          // again below as the property type.
          String label = getCellValue(sheet, cellPosition, String.class);
          // terminate 値と同じ場合: the step is dropped and the whole repeat ends, whatever fields
          // were read before this one
          boolean  isTerminate = (getTerminate() != null && !getTerminate().isEmpty() && label != null && label.equals(getTerminate()));
          if (isTerminate) {
            isContinuousRows = false;
            break;
          }
          
          // Any one non-empty labeled value keeps the step, even if other fields are empty.
          if (!isEmpty(label)) isContinuousRows = true;

          // 最終的に割り当てたいフィールドの型を使う。
          Object fieldVal = getCellValue(sheet, cellPosition, fieldPD.getPropertyType());
          // If the cell is empty and merging is on, the value is taken from the nearest earlier
          // step that has one.
          if (isEmpty(label) && (this.isMargedRows() || labeledCellSeeker.isMargedRows())) {
            // margedRows はこのクラスレベルでも、
            // 配下のフィールドに指定される LabeledCellSeeker のいずれかで指定されていてもOKとする。
            fieldVal = seekMargedRowsValue(sheet, cellPosition, rowIndex, fieldPD.getPropertyType());
          }
          ReflectionUtils.invokeMethod(fieldPD.getWriteMethod(), populationObj, new Object[] { fieldVal });
        }
        else {
          Object fieldVal;
          if (seeker instanceof MappedCellSeeker) {
            // A mapped child gets the start cell, its mapped offset and the step offset, rather
            // than reading at a fixed place.
            fieldVal = ((MappedCellSeeker)seeker).seekCellValue(sheet, startCellPosition, getOffset4MappedCell(0), getOffset(rowIndex));
          }
          else {
            // Other seekers ignore the step index, so they give every step the value found at
            // their own position.
            fieldVal = seeker.seekCellValue(sheet, fieldPD.getPropertyType());
          }
          ReflectionUtils.invokeMethod(fieldPD.getWriteMethod(), populationObj, new Object[] { fieldVal });
        }
      }

      // ラベルの値が一つも無ければ繰り返しを終了する
      if (isContinuousRows) {
        populationObjs.add(populationObj);
      }
      else {
        break;
      }
    }
    
    return convertListObject(populationObjs, ClassUtils.forName(getExcelPOJOBridge().getTargetClass()));
  }
  
  @Override
  protected AbstractCellSeeker.Offset seekCellPosition(final org.apache.poi.ss.usermodel.Sheet sourceSheet)
            throws IllegalArgumentException, ExcelPOJOException
  {
    // 開始セルの座標の取得なので、開始セル、デフォルトオフセットとも (0, 0) とする
    return this.seekCellPosition(sourceSheet, new AbstractCellSeeker.Offset(), new AbstractCellSeeker.Offset());
  }
  
  @Override
  protected AbstractCellSeeker.Offset seekCellPosition(final org.apache.poi.ss.usermodel.Sheet sourceSheet, final AbstractCellSeeker.Offset fromOffset, final AbstractCellSeeker.Offset thisOffset)
      throws IllegalArgumentException, ExcelPOJOException {

    // label だけではなく、座標情報(position)も利用できるようにする。
    AbstractCellSeeker seeker;
    // verify permits a null label when a position is given, so null counts as no label.
    if (getLabel() != null && !getLabel().isEmpty()) {
      // Label が設定された場合はそのラベルを利用する
      LabeledCellSeeker labeledCellSeeker = new LabeledCellSeeker();
      // LabeledCellSeeker のプロパティに設定
      labeledCellSeeker.setLabel(this.getLabel());
      // A new seeker is built on every call, so settings copied here always reflect the current
      // values of this seeker.
      labeledCellSeeker.setMargedLabel(getMargedLabel());
      labeledCellSeeker.setRetrieveFrom(this.getRetrieveFrom());
      labeledCellSeeker.setUse(getUse());
      labeledCellSeeker.setRange(getRange());
      
      seeker = labeledCellSeeker;
    }
    else {
      //
      // Label が設定されていない場合は position を利用してセル位置を求める。
      //
      PointedCellSeeker pointedCellSeeker = new PointedCellSeeker();
      // PointedCellSeeker のプロパティに設定
      pointedCellSeeker.setPosition(this.getPosition());
      pointedCellSeeker.setUse(getUse());
      pointedCellSeeker.setRange(getRange());
      
      seeker = pointedCellSeeker;
    }
    // Checks the delegate's own settings, such as the position format or the copied range, before
    // searching.
    seeker.verify();
    
    return seeker.seekCellPosition(sourceSheet, fromOffset, thisOffset);
  }

  /**
   * 読み込み結果のリストを listClass で指定されたクラスのインスタンスに変換して返す。
   * listClass の指定が空の場合、または List でも配列でもない場合はそのままリストを返す。<br>
   * 
   * @param list
   * @param populationCls
   *        配列に変換する場合の要素の型
   * @return 指定されたクラスのインスタンス
   * @throws ClassNotFoundException
   * @throws LinkageError
   */
  @SuppressWarnings("unchecked")
  private Object convertListObject(ArrayList<?> list, Class<?> populationCls)
                 throws ClassNotFoundException, LinkageError
  {

    // A cleared listClass returns the raw ArrayList.
    if (getListClass().isEmpty()) {
      return list;
    }

    Class<?> listCls = ClassUtils.forName(getListClass());
    if(ClassUtils.isAssignable(List.class, listCls)) {
      // Needs a constructor taking a Collection, which copies the collected objects into a new
      // list of listClass.
      return BeanUtils.instantiateClass(
          ClassUtils.getConstructorIfAvailable(listCls, new Class<?>[] { Collection.class }), 
          new Object[] { list });
    }
    else if (listCls.isArray()) {
      // The array's element type is the target class, not the component type named by listClass,
      // and elements are copied in step order.
      Object arrObj = Array.newInstance(populationCls, list.size());
      for (int idx = 0; idx < list.size(); idx++) {
        Array.set(arrObj, idx, list.get(idx));
      }
      return arrObj;
    }
    else {
      // Reached only for a listClass that verify would reject.
      return list;
    }
  }

  /**
   * 何もしない。書き込みは setValue(Sheet, Object) で要素ごとに行う。
   * 
   * @param targetSheet
   * @param fromOffset
   * @param thisOffset
   * @param target
   */
  @Override
  public void setValue(org.apache.poi.ss.usermodel.Sheet targetSheet, AbstractCellSeeker.Offset fromOffset, AbstractCellSeeker.Offset thisOffset, Object target)
  {
  }
  @SuppressWarnings("unchecked")
  public void setValue(org.apache.poi.ss.usermodel.Sheet targetSheet, Object target)
         throws IllegalArgumentException, ExcelPOJOException
  {
    // 複数要素に対応できるように List インターフェースを values の型として指定している。
    AbstractCellSeeker.Offset fromOffset = seekCellPosition(targetSheet);
    // Nothing is written for a null target or, as on read, for an optional label that is absent.
    if (fromOffset == null || target == null) {
      return;
    }
    List<Object> values = null;
    if(ClassUtils.isAssignable(List.class, target.getClass())) {
      values = (List<Object>)target;
    }
    else if (target.getClass().isArray()) {
      values = (List<Object>)CollectionUtils.arrayToList(target);
    }
    
    HashMap<String, CellSeeker> targetClassProperties = getExcelPOJOBridge().getTargetClassProperties();
    Object   value;
    int valIdx = 0;
    // The index advances with each element, so element i is written at getOffset(i), matching step
    // i on read.
    for (Iterator<?> iter = values.iterator(); iter.hasNext(); valIdx++) {
      Object  targetObj = iter.next();
      for (Iterator<String> iter1 = targetClassProperties.keySet().iterator(); iter1.hasNext(); /* empty */) {

        String fieldName = iter1.next();
        // Looks up the property on the element's runtime class, so subclasses of the target class
        // are read through their own getters.
        PropertyDescriptor fieldPD = BeanUtils.getPropertyDescriptor(targetObj.getClass(), fieldName);
        if (fieldPD == null) {
          // Fields the element class lacks are skipped, as on read.
          continue;
        }
        CellSeeker seeker = targetClassProperties.get(fieldName);
        // 開始セルを基準とした範囲指定を設定
        seeker.setRange(convertOffset2RangeString(fromOffset, getRangeOffset()));
        seeker.verify(); //   成功は前提。

        // Reads the property through its getter; a null value is passed on to the child unchanged.
        value = ReflectionUtils.invokeMethod(fieldPD.getReadMethod(), targetObj, new Object[] {});

        // Mapped children get the same three offsets they receive on read.
        if (seeker instanceof MappedCellSeeker) {
          ((MappedCellSeeker)seeker).setValue(targetSheet, fromOffset, getOffset4MappedCell(0), getOffset(valIdx), value);
        }
        else {
          seeker.setValue(targetSheet, fromOffset, getOffset(valIdx), value);
        }
      }
    }
  }

  /**
   * @param label the label to set
   */
  public void setLabel(String label) { this.label = label; }
  /**
   * @return the label
   */
  public String getLabel() { return this.label; }

  /**
   * @param position the position to set
   */
  public void setPosition(String position) { this.position = position; }
  /**
   * @return the position
   */
  public String getPosition() { return this.position; }

  /**
   * @param terminate the terminate to set
   */
  public void setTerminate(String terminate) { this.terminate = terminate; }
  /**
   * @return the terminate
   */
  public String getTerminate() { return this.terminate; }

  /**
   * @param retrieveFrom
   *        the retrieveFrom to set
   * @see   #retrieveFrom
   */
  public void setRetrieveFrom(String retrieveFrom) { this.retrieveFrom = retrieveFrom; }
  /**
   * @return the retrieveFrom
   * @see     #retrieveFrom
   */
  public String getRetrieveFrom() { return this.retrieveFrom; }

  /**
   * @param listClass the listClass to set
   */
  public void setListClass(String listClass) { this.listClass = listClass; }
  /**
   * @return the listClass
   */
  public String getListClass() { return this.listClass; }

  /**
   * 結合されたセルの値を取得する。<br><br>
   * 
   * 現在の繰り返し位置から前の位置へ順に遡り、最初に見つかった空でない値を返す。
   *
   * @param sheet
   * @param offset
   * @param rowIdx
   *        現在の繰り返し位置
   * @param fieldCls
   * @return 見つかった値。見つからなかった場合は最後に参照した値
   */
  private Object seekMargedRowsValue(org.apache.poi.ss.usermodel.Sheet sheet, AbstractCellSeeker.Offset offset, int rowIdx, Class<?> fieldCls)
          throws ExcelPOJOException
  {
    // Begins with null converted to fieldCls, which is what is returned at step 0, where the loop
    // does not run.
    Object  value = Utils.convertIfNecessary(null, fieldCls);
    // Steps back one position at a time. At step 3, if step 2 is empty and step 1 holds "A", it
    // returns "A" on the second pass; if nothing is found, it keeps the value read at step 0.
    for (int relativeRowIndex = 1; relativeRowIndex <= rowIdx; relativeRowIndex++) {

      // getCell creates any missing cell it visits while looking back.
      value = getCellValue(getCell(sheet, offset, getOffset(-relativeRowIndex)), fieldCls);
      // 記載があれば終了。
      if (!isEmpty(value)) {
        break;
      }
    }
    return value;
  }
  /**
   * Only null and the empty string count as empty; numbers, including 0, and other objects do not.
   */
  private boolean isEmpty(Object value)
  {
    if (value == null) {
      return true;
    }
    else {
      if (value instanceof String) {
        return ((String)value).isEmpty();
      }
    }
    return false;
  }

  /**
   *
   * @param margedRows
   */
  public void setMargedRows(boolean margedRows)  { this.margedRows = margedRows; }
  /**
   *
   * @return the margedRows
   */
  public boolean isMargedRows()  { return this.margedRows; }

  /**
   *
   * @param margedLabel
   */
  public void setMargedLabel(String margedLabel)  { this.margedLabel = margedLabel; }
  /**
   *
   * @return the margedLabel
   */
  public String getMargedLabel()  { return this.margedLabel; }
  
  /**
   * 引き継ぐフィールドを {fieldName1 = parentFieldName1 [, fieldName2 = parentFieldName2]...} の形式で指定する。
   * 
   * @param successiveRowFields
   */
  public void setSucceedFields(String successiveRowFields) {
    // Stored as given; only verify reads it.
    this.succeedFields = successiveRowFields;
  }
  /**
   * 引き継ぐフィールドの指定を返す。
   * 
   * @return the succeedFields
   */
  public String getSucceedFields() {
    return this.succeedFields;
  }
}
