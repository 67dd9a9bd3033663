/*
 * ExcelPOJOException whose message names the cell address that could not be found.
 */
package net.obnolia.excelpojo.excel;

import net.obnolia.excelpojo.ExcelPOJOException;

public class CellNotFoundException extends ExcelPOJOException {

	private static final long serialVersionUID = 2204074139722779512L;

	public CellNotFoundException(String cellAddr) {
		super("Can't find a cell (" + cellAddr + ").");
	}

}
