/*
 * ExcelPOJOException whose message names the missing sheet, by quoted name or by number depending
 * on the constructor used.
 */
package net.obnolia.excelpojo.excel;

import net.obnolia.excelpojo.ExcelPOJOException;

public class SheetNotFoundException extends ExcelPOJOException {

	private static final long serialVersionUID = 2156078705602744524L;

	public SheetNotFoundException(String sheetName) {
		super("Can't find a sheet (name='" + sheetName + "').");
	}

	public SheetNotFoundException(int sheetNum) {
		super("Can't find a sheet (number=" + sheetNum + ").");
	}

}
