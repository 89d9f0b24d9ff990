/*
 * Checked exception that keeps the underlying failure of a parse as its cause.
 */
package xtom.frame.exception;

/**
 * Thrown by a data class whose JSON could not be read.
 */
public class DataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
