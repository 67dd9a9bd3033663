/*
 * Finds the first cell whose text equals the configured label, scanning row by row within the
 * range and loop start, then reads or writes the cell beside or below it. parseOffset picks that
 * neighbour from retrieveFrom and margedLabel. A label that is not found throws only when use is
 * REQUIRED, and otherwise the search yields null.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.excel.CellNotFoundException;
import net.obnolia.excelpojo.excel.ExcelUtils;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.Use;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class LabeledCellSeeker extends AbstractCellSeeker {

	private String label;
	private String retrieveFrom;
	private String margedLabel;
	private boolean margedRows = false;

	@Override
	public void set(Annotation annotation, ExcelPOJOAnnotationParser parser) {
		parser.setCellSeeker(annotation, this);
	}

	@Override
	public boolean verify() throws IllegalArgumentException, ExcelPOJOException {
		// Runs the range format check first, then requires a non-empty label.
		super.verify();
		if(getLabel() == null || getLabel().isEmpty())
			throw new IllegalArgumentException("The label is not specified.");
		return true;
	}

	@Override
	public Object seekCellValue(Sheet sheet, Class<?> clazz) throws ExcelPOJOException{
		return getCellValue(sheet, seekCellPosition(sheet), clazz);
	}

	@Override
	protected Offset seekCellPosition(Sheet sheet) throws ExcelPOJOException{
		return seekCellPosition(sheet, new Offset(), new Offset());
	}

	@Override
	protected Offset seekCellPosition(Sheet sheet, Offset loopStartOffset, Offset offset) throws ExcelPOJOException {
		// Computed before scanning, so a non-integer margedLabel fails with NumberFormatException
		// even when the label is absent.
		Offset labelOffset = parseOffset(offset);
		int startRowIndex = getStartRowIndex(sheet.getFirstRowNum(), loopStartOffset.rowIndex);
		int limitRowIndex = getLimitRowIndex(sheet.getLastRowNum());
		
		for(int rowIndex = startRowIndex; rowIndex <= limitRowIndex; rowIndex++){
			Row row = sheet.getRow(rowIndex);
			if(row == null){
				continue;
			}
			
			// Starts one before the row's first cell, clamped by the loop start and range; the
			// limit is getLastCellNum, one past the last index, so the inclusive loop can meet
			// null cells and skips them.
			int startColIndex = getStartColIndex(row.getFirstCellNum() - 1, loopStartOffset.colIndex);
			int limitColumnIndex = getLimitColumnIndex(row.getLastCellNum());

			for(int colIndex = startColIndex; colIndex <= limitColumnIndex; colIndex++){
				Cell cell = row.getCell(colIndex);
				if(cell == null){
					continue;
				}
				// Match is exact String.equals on the cell's text; the result adds the label
				// offset to the matched cell's own position.
				if(ExcelUtils.getCellValue(cell, String.class).equals(getLabel())){
					return new Offset(cell.getRowIndex()+labelOffset.rowIndex, cell.getColumnIndex()+labelOffset.colIndex);
				}
			}
		}
		
		// With any other use value a label that is not found returns null, which getCell turns
		// into a null cell.
		if(Use.equalsIgnoreCase(Use.REQUIRED, getUse())){
			throw new CellNotFoundException("label='" + getLabel() + "'");
		}
		
		return null;
	}

	@Override
	public void setValue(Sheet sheet, Object value) throws ExcelPOJOException{
		setCellValue(getCell(sheet, seekCellPosition(sheet)), value, getConverter());
	}

	@Override
	public void setValue(Sheet sheet, Offset loopStartOffset, Offset offset, Object value) throws ExcelPOJOException{
		setCellValue(getCell(sheet, seekCellPosition(sheet, loopStartOffset, offset)), value, getConverter());
	}

	/**
	 * Copies the label settings, range and use into a new instance; the converter and bridge are
	 * not copied, so the copy has NothingConverter and no bridge.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		LabeledCellSeeker cs = new LabeledCellSeeker();
		cs.setLabel(getLabel());
		cs.setRetrieveFrom(getRetrieveFrom());
		cs.setMargedLabel(getMargedLabel());
		cs.setMargedRows(isMargedRows());
		cs.setRange(getRange());
		cs.setUse(getUse());
		return cs;
	}

	public void setLabel(String label){
		this.label = label;
	}

	public String getLabel(){
		return label;
	}

	public void setRetrieveFrom(String retrieveFrom){
		this.retrieveFrom = retrieveFrom;
	}

	public String getRetrieveFrom(){
		return retrieveFrom;
	}

	public void setMargedLabel(String target){
		this.margedLabel = target;
	}

	public String getMargedLabel(){
		return margedLabel;
	}

	public boolean isMargedRows(){
		return this.margedRows;
	}

	public void setMargedRows(boolean margedRows){
		this.margedRows = margedRows;
	}

	/**
	 * margedLabel gives n (0 if empty): LEFT yields (n,-1), RIGHT (n,1), anything else (1,n), i.e.
	 * below; baseOffset is then added. A label at (4,2) with RIGHT and n=2 gives (6,3).
	 */
	private Offset parseOffset(Offset baseOffset){
		String pRetrieveFrom = getRetrieveFrom();
		int offset = 0;
		if(getMargedLabel() != null && !getMargedLabel().isEmpty())
			offset = Integer.parseInt(getMargedLabel());
		Offset result;
		if(RetrieveFrom.equalsIgnoreCase(RetrieveFrom.LEFT, pRetrieveFrom))
			result = new Offset(offset, -1);
		else if(RetrieveFrom.equalsIgnoreCase(RetrieveFrom.RIGHT, pRetrieveFrom))
			result = new Offset(offset, 1);
		else
			result = new Offset(1, offset);
		result.rowIndex = result.rowIndex + baseOffset.rowIndex;
		result.colIndex = result.colIndex + baseOffset.colIndex;
		return result;
	}

}
