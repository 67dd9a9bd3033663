/*
 * Two-way conversion between a field value and a cell value, where either direction may throw
 * ExcelPOJOException.
 */
package net.obnolia.excelpojo.converter;

import net.obnolia.excelpojo.ExcelPOJOException;

public interface CellFieldConverter {

	Object convertField2Cell(final Object value)
		throws ExcelPOJOException;

	Object convertCell2Field(final Object value)
		throws ExcelPOJOException;

}
