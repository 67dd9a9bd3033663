/*
 * Converts dates between cell and field forms, each side described by a type name (String or Date)
 * and a SimpleDateFormat pattern set through the setters. Both directions share convert, which
 * only swaps the source and target settings: string sources are parsed with the source pattern,
 * and string targets are formatted with the target pattern. By default both sides are strings, so
 * cell text in the yyyy/M/d pattern becomes field text in yyyyMMdd and back again.
 */
package net.obnolia.excelpojo.converter;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.obnolia.excelpojo.ExcelPOJOException;

import org.springframework.util.StringUtils;

public class StringDateConverter implements CellFieldConverter {

	private String cellType = String.class.getName();
	private String cellFormat = "yyyy/M/d";
	private String fieldType = String.class.getName();
	private String fieldFormat = "yyyyMMdd";

	@Override
	public Object convertField2Cell(final Object value)
		throws ExcelPOJOException {
		return convert(value, fieldType, fieldFormat, cellType, cellFormat);
	}

	@Override
	public Object convertCell2Field(final Object value)
		throws ExcelPOJOException {
		return convert(value, cellType, cellFormat, fieldType, fieldFormat);
	}

	private Object convert(
			final Object value, final String fmType, final String fmFormat,
			final String toType, final String toFormat)
		throws ExcelPOJOException {

		// Null and empty strings pass through, so blank cells stay blank in both directions.
		if (	value == null ||
				(value instanceof String && !StringUtils.hasLength((String) value))) {
			return value;
		}

		try {
			// A new SimpleDateFormat is built for each call, not stored in a field.
			if (fmType.equals(Date.class.getName()) && toType.equals(String.class.getName())) {
				return new SimpleDateFormat(toFormat).format(value);
			}
			if (fmType.equals(String.class.getName()) && toType.equals(String.class.getName())) {
				final Date date = new SimpleDateFormat(fmFormat).parse((String) value);
				return new SimpleDateFormat(toFormat).format(date);
			}
			if (fmType.equals(String.class.getName()) && toType.equals(Date.class.getName())) {
				return new SimpleDateFormat(fmFormat).parse((String) value);
			}

			// Date to Date, or any type name other than String or Date, ends here; the message
			// names the configured cell and field types whichever direction was asked.
			String msg =
				String.format(
					"An illegal type is specified between [%s] and [%s]."		+ "\n" +
							"Only between String and Date can be specified for a conversion type.",
					cellType, fieldType);
			throw new IllegalArgumentException(msg);
		}
		catch (Exception e) {
			// The IllegalArgumentException above, a ParseException, and a ClassCastException from
			// a non-String value all leave as ExcelPOJOException.
			throw new ExcelPOJOException(e);
		}

	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	public void setCellFormat(String cellFormat) {
		this.cellFormat = cellFormat;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public void setFieldFormat(String fieldFormat) {
		this.fieldFormat = fieldFormat;
	}

}
