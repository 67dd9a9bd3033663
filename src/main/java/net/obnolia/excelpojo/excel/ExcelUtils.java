/*
 * Reads Apache POI cells into Java values and writes Java values back into cells. The untyped
 * getCellValue picks a value from the cell type. The typed one passes the raw value through a
 * CellFieldConverter and then Utils.convertIfNecessary to reach the requested class. Formula cells
 * are evaluated in place and read again with the same method. setCellValue converts with the
 * converter, picks a cell overload by reflection, and falls back to text.
 */
package net.obnolia.excelpojo.excel;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.bean.Utils;
import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.converter.NothingConverter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.springframework.util.ReflectionUtils;

public class ExcelUtils {

	/******************************************************************************
	 * Cell data acquisition
	 *******************************************************************************/

	public static Object getCellValue(Cell cell) {

		// If a cell not exists, a null is return.
		if (cell == null) {
			return null;
		}

		switch (cell.getCellType()) {

			case Cell.CELL_TYPE_NUMERIC:
				// A date type is processed
				if (DateUtil.isCellDateFormatted(cell)) {
					return cell.getDateCellValue();
				}
				// A numeric cell counts as a date when DateUtil recognizes its format or when
				// CellDateFormat lists its data format index.
				if (CellDateFormat.contains(cell.getCellStyle().getDataFormat())) {
					return cell.getDateCellValue();
				}
				return getNumericType(cell);

			case Cell.CELL_TYPE_BOOLEAN:
				return cell.getBooleanCellValue();

			case Cell.CELL_TYPE_FORMULA:
				return getFormulaType(cell);

			case Cell.CELL_TYPE_BLANK:
				return "";

			case Cell.CELL_TYPE_STRING:
				return cell.getRichStringCellValue().getString();

			default:
			case Cell.CELL_TYPE_ERROR:
				// Error cells, like blank ones, read as an empty string.
				return "";

		}

	}

	public static <T> T getCellValue(Cell cell, Class<T> clazz)
		throws ExcelPOJOException {
		return getCellValue(cell, clazz, new NothingConverter());
	}

	@SuppressWarnings("unchecked")
	public static <T> T getCellValue(Cell cell, Class<T> clazz, CellFieldConverter converter)
		throws ExcelPOJOException {

		// If a cell not exists, the default value of the type is returned.
		if (cell == null) {
			// A missing cell yields the type's default, e.g. 0 for int, false for boolean, null
			// for Integer or String.
			return (T) Utils.convertIfNecessary(null, clazz);
		}

		Object value;

		switch (cell.getCellType()) {

			case Cell.CELL_TYPE_NUMERIC:
				// A date type is processed
				if (DateUtil.isCellDateFormatted(cell)) {
					value = getDateType(cell, clazz, converter);
					break;
				}
				if (CellDateFormat.contains(cell.getCellStyle().getDataFormat())) {
					value = getDateType(cell, clazz, converter);
					break;
				}
				// For a String target the converter is skipped and the text shown by DataFormatter
				// is returned, with a trailing "_ " cut off and whitespace trimmed.
				if (clazz.equals(String.class)) {

					String str = new DataFormatter().formatCellValue(cell);
					if (str.endsWith("_ ")) {
						str = str.substring(0, str.length() - 2);
					}
					return (T) str.trim();

				}
				value = converter.convertCell2Field(getNumericType(cell));
				break;

			case Cell.CELL_TYPE_BOOLEAN:
				value = converter.convertCell2Field(cell.getBooleanCellValue());
				break;

			case Cell.CELL_TYPE_FORMULA:
				value = getFormulaType(cell, clazz, converter);
				break;

			case Cell.CELL_TYPE_BLANK:
				value = converter.convertCell2Field("");
				break;

			case Cell.CELL_TYPE_STRING:
				value = converter.convertCell2Field(cell.getRichStringCellValue().getString());
				break;

			default:
			case Cell.CELL_TYPE_ERROR:
				value = converter.convertCell2Field("");
				break;

		}

		return (T) Utils.convertIfNecessary(value, clazz);
	}

	private static <T> T getFormulaType(Cell cell, Class<T> clazz, CellFieldConverter converter)
		throws ExcelPOJOException {
		// evaluateInCell writes the result into the cell and replaces the formula, so the
		// recursive call sees a plain value type, and the workbook no longer holds the formula
		// afterwards.
		return getCellValue(
				cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator().evaluateInCell(cell), clazz,
				converter);
	}

	private static Object getFormulaType(Cell cell) {
		return getCellValue(cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator()
			.evaluateInCell(cell));
	}

	@SuppressWarnings("unchecked")
	private static <T> T getDateType(Cell cell, Class<T> clazz, CellFieldConverter converter)
		throws ExcelPOJOException {

		Object value = converter.convertCell2Field(cell.getDateCellValue());
		// With the identity converter and a String target, the date is formatted with the pattern
		// CellDateFormat gives for the cell's data format; otherwise the converted value is
		// returned for the caller's final conversion.
		if (converter instanceof NothingConverter && clazz.equals(String.class)) {
			return (T) getDateTypeString(cell);
		} else {
			return (T) value;
		}

	}

	private static String getDateTypeString(Cell cell) {
		CellStyle style = cell.getCellStyle();
		Date date = cell.getDateCellValue();
		return CellDateFormat.getFormt(style.getDataFormat()).getDateFormat().format(date);
	}

	private static Object getNumericType(Cell cell) {
		// Whole values fitting an int come back as Integer (42.0 gives 42), larger whole values as
		// BigInteger (3e9), and fractions such as 1.5 make toBigIntegerExact throw, so the Double
		// is returned.
		final BigDecimal bd = new BigDecimal(cell.getNumericCellValue(), new MathContext(17));
		try {
			final BigInteger bi = bd.toBigIntegerExact();
			final int i = bi.intValue();
			if (bi.compareTo(BigInteger.valueOf(i)) == 0) {
				return i;
			}
			return bi;
		} catch (final ArithmeticException e) {
			return cell.getNumericCellValue();
		}
	}

	/******************************************************************************
	 * Cell data setting
	 *******************************************************************************/

	public static void setCellValue(Cell cell, Object value, CellFieldConverter converter) {

		if (cell == null) {
			return;
		}

		if (value == null) {
			// A null field is written as an empty string after passing through the converter.
			value = "";
		}

		try {

			// Convert field to cell object.
			Object cnvValue = converter.convertField2Cell(value);
			// A null from the converter throws here and lands in the catch.
			Class<?> clazz = cnvValue.getClass();

			// Numeric wrappers map to the setCellValue(double) overload, Boolean maps to
			// boolean, and any Date or Calendar (java.sql dates, GregorianCalendar) to its own
			// overload. Other classes are looked up as they are, so a type without its own
			// overload, such as BigDecimal, falls into the catch.
			if (clazz.equals(int.class) ||
					clazz.equals(Integer.class) ||
					clazz.equals(double.class) ||
					clazz.equals(Double.class) ||
					clazz.equals(short.class) ||
					clazz.equals(Short.class) ||
					clazz.equals(long.class) ||
					clazz.equals(Long.class) ||
					clazz.equals(float.class) ||
					clazz.equals(Float.class)) {
				clazz = double.class;
			}
			else if (clazz.equals(Boolean.class)) {
				clazz = boolean.class;
			}
			else if (cnvValue instanceof Date) {
				clazz = Date.class;
			}
			else if (cnvValue instanceof Calendar) {
				clazz = Calendar.class;
			}

			// getDeclaredMethod searches only the methods the cell's runtime class declares
			// itself, not inherited ones; any failure to find or invoke goes to the catch.
			Method method = cell.getClass().getDeclaredMethod("setCellValue", clazz);
			ReflectionUtils.invokeMethod(method, cell, new Object[] { cnvValue });

		} catch (Exception ex) {
			// The fallback writes the text of the original value, not the converted one.
			cell.setCellValue(String.valueOf(value));
		}

	}

}
