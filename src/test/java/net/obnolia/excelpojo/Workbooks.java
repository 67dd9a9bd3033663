/*
 * Builds XSSF workbooks for the tests. sheet() adds one sheet per call and returns the builder for
 * chaining, workbook() exposes the workbook for restyling, and write() saves it to a file and
 * returns the path that load and save take.
 */
package net.obnolia.excelpojo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds test workbooks: a String is text (a leading '=' makes a formula), a Number numeric, a
 * Date a date cell in built-in format 14, "" a blank cell, and null no cell at all.
 */
public class Workbooks {

	/**
	 * One workbook per builder, and every sheet() call adds to it.
	 */
	private final Workbook workbook = new XSSFWorkbook();

	public Workbooks sheet(String name, Object[]... rows) {
		Sheet sheet = workbook.createSheet(name);
		// A single date style per sheet, shared by all of that sheet's date cells.
		CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat((short) 14);
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Object value = rows[r][c];
				// Skipping the cell leaves a gap, unlike "", which creates a blank cell.
				if (value == null) {
					continue;
				}
				Cell cell = row.createCell(c);
				if (value instanceof Date) {
					cell.setCellValue((Date) value);
					cell.setCellStyle(dateStyle);
				} else if (value instanceof Number) {
					// Every number is stored as a double, so 3 becomes 3.0 in the cell.
					cell.setCellValue(((Number) value).doubleValue());
				} else if (((String) value).startsWith("=")) {
					cell.setCellFormula(((String) value).substring(1));
				} else if (!((String) value).isEmpty()) {
					cell.setCellValue((String) value);
				}
			}
		}
		return this;
	}

	public Workbook workbook() {
		return workbook;
	}

	public String write(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			workbook.write(out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/**
	 * Lets a row be written as row("a", 1), and row() gives an empty row.
	 */
	public static Object[] row(Object... cells) {
		return cells;
	}
}
