package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.excel.CellNotFoundException;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * A seeker maps one field to a cell: set() configures it from an annotation, verify() checks
 * settings, then values are read from or written to a sheet.
 */
public interface CellSeeker extends Cloneable {
	
	public void set(Annotation annotation, ExcelPOJOAnnotationParser parser) throws ClassNotFoundException, LinkageError, ExcelPOJOException;
	public Object seekCellValue(Sheet sheet, Class<?> clazz) throws ClassNotFoundException, LinkageError, CellNotFoundException, IllegalArgumentException, ExcelPOJOException;
	public void setValue(Sheet sheet, Object value) throws CellNotFoundException, IllegalArgumentException, ExcelPOJOException;
	/**
	 * Variant used in repeated blocks: the search starts at loopStartOffset and the result is
	 * shifted by offset.
	 */
	public void setValue(Sheet sheet, AbstractCellSeeker.Offset loopStartOffset, AbstractCellSeeker.Offset offset, Object value) throws CellNotFoundException, ExcelPOJOException;
	public boolean verify() throws IllegalArgumentException, ExcelPOJOException;
	public void setExcelPOJOBridge(ExcelPOJOBridge excelPOJOBridge);
	public ExcelPOJOBridge getExcelPOJOBridge();
	
	/**
	 * Whether or not to force the key search range
	 * @param use 
	 */
	public void setUse(String use);
	
	/**
	 * Acquisition of force specification of key search range
	 * @return
	 */
	public String getUse();

	/**
	 * Setting the range specification string for the search
	 * @param range  e.g.) (1,2)-(12,3)
	 */
    public void setRange(String range);

	/**
	 * Get range string of search
	 * @return
	 */
    public String getRange();

	/**
	 * Sets a converter for conversion between cell values and field values.
	 * @param converter
	 */
	public void setConverter(CellFieldConverter converter);

	/**
	 * Gets the converter for conversion between cell values and field values.
	 * @return
	 */
	public CellFieldConverter getConverter();

}
