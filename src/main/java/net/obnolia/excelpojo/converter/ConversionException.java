/*
 * ExcelPOJOException subtype for conversion failures, whose four constructors hand the message and
 * cause straight to the matching parent constructors.
 */
package net.obnolia.excelpojo.converter;

import net.obnolia.excelpojo.ExcelPOJOException;

public class ConversionException extends ExcelPOJOException {

	private static final long serialVersionUID = -4185150246917849091L;

	public ConversionException() {
		super();
	}

	public ConversionException(
			String message, Throwable cause) {
		super(message, cause);
	}

	public ConversionException(
			String message) {
		super(message);
	}

	public ConversionException(
			Throwable cause) {
		super(cause);
	}

}
