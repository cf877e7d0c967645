package com.garravik.module.matlab.internal.connection.jmi;

import com.garravik.module.matlab.internal.objectstream.ObjectStreamException;

/**
 * This is a service interface for using the Matlab JMI across a connection.
 */
public interface IMatlabJMIService {
	/**
	 * Check if the Matlab engine might be available for connection.
	 * That the engine is available is not guaranteed in that the user
	 * might kill the engine and start another one prior to a call to this
	 * class.
	 * @return true if the Matlab engine might be available for connection.
	 */
	public boolean isMatlabAvailable() throws ObjectStreamException;
	
	/**
	 * Evaluate an expression.
	 * If there are no errors the result of evaluating the expression is stored
	 * in the output buffer.
	 * If there are errors they are stored in the output buffer.  The output
	 * buffer may or may not be empty.
	 * @param expr expression to evaluate
	 * @return 0 if there were no errors, 1 otherwise.
	 */
	public Integer evalString(String expr) throws ObjectStreamException;
	
	/**
	 * Clear the output buffer so that an empty string will be returned
	 * by {@link #getOutputBuffer()}.
	 */
	public void clearOutputBuffer() throws ObjectStreamException;
	
	/**
	 * Get the current output buffer.
	 * The output buffer is replaced on calls to {@link #evalString(String)}.
	 * @return the current output buffer
	 */
	public String getOutputBuffer() throws ObjectStreamException;
}
