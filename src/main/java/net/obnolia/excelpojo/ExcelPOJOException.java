/*
 * Checked exception used by the bridge both for its own configuration errors and to wrap any
 * lower-level failure as its cause.
 */
package net.obnolia.excelpojo;

public class ExcelPOJOException extends Exception {

	/** Serial Version UID */
	private static final long serialVersionUID = 4110020289855379156L;

	public ExcelPOJOException() {
	}

	public ExcelPOJOException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExcelPOJOException(String message) {
		super(message);
	}

	public ExcelPOJOException(Throwable cause) {
		super(cause);
	}
}
