/*
 * Supplies a fixed configured string as the field value instead of reading the sheet:
 * seekCellValue passes it through ReservedWordManager, then the converter, then
 * Utils.convertIfNecessary to the field type. Writes are ignored and the position is always the
 * origin.
 */
package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.bean.Utils;
import net.obnolia.excelpojo.excel.reservedword.ReservedWordManager;

import org.apache.poi.ss.usermodel.Sheet;

public class ConstantValueCellSeeker extends AbstractCellSeeker {

	private String value;
	
	@Override
	public void set(Annotation annotation, ExcelPOJOAnnotationParser parser) {
		parser.setCellSeeker(annotation, this);
	}
	
	@Override
    public boolean verify() throws IllegalArgumentException{
    	return true;
    }

	@Override
	public Object seekCellValue(Sheet sheet, Class<?> fieldType) throws ExcelPOJOException{
		String reservedValue = ReservedWordManager.convReservedWord(getValue());
		return Utils.convertIfNecessary(getConverter().convertCell2Field(reservedValue), fieldType);
	}

	@Override
	protected Offset seekCellPosition(Sheet sheet) {
		return new Offset();
	}

	@Override
	protected Offset seekCellPosition(Sheet sheet, Offset loopStartOffset, Offset offset) {
		return new Offset();
	}

	/**
	 * Nothing is written back; the value lives only in this seeker.
	 */
	@Override
	public void setValue(Sheet sheet, Object value) {
	}

	@Override
	public void setValue(Sheet sheet, AbstractCellSeeker.Offset loopStartOffset, AbstractCellSeeker.Offset offset, Object value) {
	}

	public void setValue(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
}
