/*
 * Identity converter: both directions return the given value unchanged, null included.
 */
package net.obnolia.excelpojo.converter;

public class NothingConverter implements CellFieldConverter {

	@Override
	public Object convertField2Cell(Object value) {
		return value;
	}

	@Override
	public Object convertCell2Field(Object value) {
		return value;
	}

}
