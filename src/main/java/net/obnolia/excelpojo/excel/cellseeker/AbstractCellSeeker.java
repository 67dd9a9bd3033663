/*
 * Base for seekers that locate a sheet cell and read or write a field value there. Subclasses
 * supply seekCellPosition, and the helpers here turn the returned offset into a POI cell, creating
 * the row and cell if absent. That cell is passed with the configured converter to ExcelUtils. The
 * optional range string, checked by verify, is parsed on demand into zero-based offsets that clamp
 * the rows and columns a subclass scans.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.util.regex.Pattern;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.converter.NothingConverter;
import net.obnolia.excelpojo.excel.CellNotFoundException;
import net.obnolia.excelpojo.excel.ExcelUtils;
import net.obnolia.excelpojo.xml.tag.Use;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.util.StringUtils;

public abstract class AbstractCellSeeker implements CellSeeker {
	
	private ExcelPOJOBridge excelPOJOBridge;
	/**
	 * Starts as the NONE value of Use; LabeledCellSeeker throws on a missed search only when this
	 * equals REQUIRED.
	 */
	private String use = Use.NONE.getValue(); 
    /**
     * One-based "(row,col)-(row,col)" text; when null or empty the bound helpers below apply no
     * limits.
     */
    private String range;
    private CellFieldConverter converter = new NothingConverter();
	
	/**
	 * Both return a zero-based cell offset; the second form lets a caller start scanning at
	 * loopStartOffset and shift the found cell by offset.
	 */
	protected abstract Offset seekCellPosition(Sheet sheet) throws CellNotFoundException,IllegalArgumentException, ExcelPOJOException;
	protected abstract Offset seekCellPosition(Sheet sheet, Offset loopStartOffset, Offset offset) throws CellNotFoundException, IllegalArgumentException, ExcelPOJOException;

    @Override
    public boolean verify() throws IllegalArgumentException, ExcelPOJOException {
    	// Spaces and minus signs are allowed inside each pair, but ")-(" must be unbroken, because
    	// convRangeString2Offset splits on it; a null or empty range passes.
    	Pattern pattern = Pattern.compile("\\(\\s*-?[0-9]+\\s*,\\s*-?[0-9]+\\s*\\)-\\(\\s*-?[0-9]+\\s*,\\s*-?[0-9]+\\s*\\)");
    	if(StringUtils.hasLength(getRange()) && !pattern.matcher(getRange()).matches()){
			throw new IllegalArgumentException("There is a mistake in the format of the range specification. \nFormat:(startRowIndex, startColIndex)-(endRowIndex, endColIndex)  rowIndex={1,2,3,...}, colIndex={1,2,3,...}");
		}

    	return true;
    }

	protected <T> T getCellValue(Sheet sheet, Offset offset, Class<T> clazz) throws ExcelPOJOException{
		return getCellValue(sheet, offset, new Offset(), clazz);
	}

	/**
	 * Adds offsetFromPosition to offset, fetches that cell and converts its value to clazz with
	 * this seeker's converter.
	 */
	protected <T> T getCellValue(Sheet sheet, Offset offset, Offset offsetFromPosition, Class<T> clazz) throws ExcelPOJOException{
		return getCellValue(getCell(sheet, offset, offsetFromPosition), clazz);
	}

	protected <T> T getCellValue(Cell cell, Class<T> clazz) throws ExcelPOJOException {
		return ExcelUtils.getCellValue(cell, clazz, getConverter());
	}

	/**
	 * Targets the summed offsets, e.g. (3,1)+(1,0) is row 4, column 1, and creates a missing row
	 * or cell, so a read also leaves the cell in the sheet.
	 */
	protected Cell createCell(Sheet sheet, Offset offset, Offset offsetFromPosition){
		Row row = sheet.getRow(offset.rowIndex + offsetFromPosition.rowIndex);
		if(row == null){
			row = sheet.createRow(offset.rowIndex + offsetFromPosition.rowIndex);
		}
		Cell cell = row.getCell(offset.colIndex + offsetFromPosition.colIndex);
		if(cell == null){
			cell = row.createCell(offset.colIndex + offsetFromPosition.colIndex);
		}
		return cell;
	}

	protected Cell getCell(Sheet sheet, Offset offset){
		return getCell(sheet, offset, new Offset());
	}

	/**
	 * A null offset, which LabeledCellSeeker returns for an optional label it did not find, yields
	 * null without touching the sheet.
	 */
	protected Cell getCell(Sheet sheet, Offset offset, Offset offsetFromPosition){
		if(offset == null){
			return null;
		}
		return createCell(sheet, offset, offsetFromPosition);
	}

	protected void setCellValue(Cell cell, Object value, CellFieldConverter converter){
		ExcelUtils.setCellValue(cell, value, converter);
	}

	@Override
	public void setExcelPOJOBridge(ExcelPOJOBridge excelPOJOBridge) {
		this.excelPOJOBridge = excelPOJOBridge;
	}

	@Override
	public ExcelPOJOBridge getExcelPOJOBridge(){
		return excelPOJOBridge;
	}

	@Override
	public void setUse(String use) {
		this.use = use;
	}

	@Override
	public String getUse() {
		return this.use;
	}

	@Override
	public void setRange(String range) {
		this.range = range;
	}

	@Override
	public String getRange() {
		return range;
	}

	@Override
	public void setConverter(CellFieldConverter converter) {
		this.converter = converter;
	}

	@Override
	public CellFieldConverter getConverter(){
		return this.converter;
	}

	protected Offset getRangeStartCell(){
		return convRangeString2Offset(true);
	}

	protected Offset getRangeEndCell(){
		return convRangeString2Offset(false);
	}

	/**
	 * Splitting "(1,2)-(12,3)" on ")-(" gives "(1,2" and "12,3)"; the start drops its "(" and the
	 * end its ")", then each number is trimmed and made zero-based, giving (0,1) and (11,2).
	 */
	private Offset convRangeString2Offset(boolean isStartOfRange){
		String[] positionList = getRange().split("\\)-\\(");
		String value = isStartOfRange ? positionList[0] : positionList[1];
		String[] rowColumn = isStartOfRange ? value.substring(1).split(",") : value.substring(0, value.length()-1).split(",");
		int rowIndex = Integer.valueOf(rowColumn[0].trim())-1;
		int colIndex = Integer.valueOf(rowColumn[1].trim())-1;
		return new Offset(rowIndex, colIndex);
	}
	
	/**
	 * The end is measured from the start and a negative part prints as 0: start (2,3) with end
	 * (4,-1) gives "(3,4)-(7,0)", whose 0 parses back to -1, which the limit helpers ignore.
	 */
	protected String convertOffset2RangeString(Offset startOffset, Offset endOffset){
		int startRowIndex = startOffset.rowIndex;
		int startColIndex = startOffset.colIndex;
		int endRowIndex = endOffset.rowIndex < 0 ? -1 : startRowIndex + endOffset.rowIndex;
		int endColIndex = endOffset.colIndex < 0 ? -1 : startColIndex + endOffset.colIndex;
		String startCellString = String.format("(%d,%d)", startRowIndex+1, startColIndex+1);
		String endCellString = String.format("(%d,%d)", endRowIndex+1, endColIndex+1);
		return startCellString + "-" + endCellString;
	}
	
	/**
	 * Takes the later of the first row and the caller's start row, then the range start row if its
	 * zero-based index is above zero.
	 */
	protected int getStartRowIndex(int firstRowIndex, int offsetRowIndex){
		int startRowIndex = firstRowIndex > offsetRowIndex ? firstRowIndex : offsetRowIndex;
		if(StringUtils.hasLength(getRange()) && getRangeStartCell().rowIndex > 0){
			startRowIndex = startRowIndex > getRangeStartCell().rowIndex ? startRowIndex : getRangeStartCell().rowIndex;
		}
		return startRowIndex;
	}

	/**
	 * Caps at the range end row only when its zero-based index is above zero, so an end row
	 * written as 0 or 1 leaves the last row as the limit.
	 */
	protected int getLimitRowIndex(int lastRowIndex){
		int limitRowIndex = lastRowIndex;
		if(StringUtils.hasLength(getRange()) && getRangeEndCell().rowIndex > 0){
			limitRowIndex = limitRowIndex < getRangeEndCell().rowIndex ? limitRowIndex : getRangeEndCell().rowIndex;
		}
		return limitRowIndex;
	}
	protected int getStartColIndex(int firstColIndex, int offsetColIndex){
		int startColIndex = firstColIndex > offsetColIndex ? firstColIndex : offsetColIndex;
		if(StringUtils.hasLength(getRange()) && getRangeStartCell().colIndex > 0){
			startColIndex = startColIndex > getRangeStartCell().colIndex ? startColIndex : getRangeStartCell().colIndex;
		}
		return startColIndex;
	}
	
	protected int getLimitColumnIndex(int lastColumnIndex){
		int limitColumnIndex = lastColumnIndex;
		if(StringUtils.hasLength(getRange()) && getRangeEndCell().colIndex > 0){
			limitColumnIndex = limitColumnIndex < getRangeEndCell().colIndex ? limitColumnIndex : getRangeEndCell().colIndex;
		}
		return limitColumnIndex;
	}
	

	/**
	 * add changes and returns this instance while negate builds a new one, so copy an offset
	 * before adding if it must stay unchanged.
	 */
	protected class Offset{
		
		public int rowIndex = 0;
		public int colIndex = 0;
		
		public Offset(){
		}
		
		public Offset(Offset offset){
			rowIndex = offset.rowIndex;
			colIndex = offset.colIndex;
		}
		
		public Offset(int rowIndex, int colIndex){
			this.rowIndex = rowIndex;
			this.colIndex = colIndex;
		}
		
		public Offset add(Offset other){
			this.rowIndex += other.rowIndex;
			this.colIndex += other.colIndex;
			return this;
		}
		
		public Offset negate(){
			return new Offset(-rowIndex, -colIndex);
		}
	}
	
}
