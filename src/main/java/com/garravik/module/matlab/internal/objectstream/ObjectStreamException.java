package com.garravik.module.matlab.internal.objectstream;

/**
 * Exception resulting from a problem during remote method invocation.
 */
public class ObjectStreamException extends Exception {
	/**
	 * A fixed version id lets instances sent across an ObjectStream deserialize on the other end,
	 * where readStreamObject rethrows them to the caller.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create an exception without a string or a cause exception.
	 */
	public ObjectStreamException() {}
	
	/**
	 * Create an exception with a string and a cause exception.
	 * @param label string included in the exception
	 * @param cause exception that causes this exception
	 */
	public ObjectStreamException(String label, Throwable cause) {
		super(label, cause);
	}
	
	/**
	 * Create an exception with a string but no cause exception.
	 * @param label string included in the exception
	 */
	public ObjectStreamException(String label) {
		super(label);
	}
	
	/**
	 * Create an exception with a cause exception.
	 * @param cause exception that causes this exception
	 */
	public ObjectStreamException(Throwable cause) {
		super(cause);
	}
}
