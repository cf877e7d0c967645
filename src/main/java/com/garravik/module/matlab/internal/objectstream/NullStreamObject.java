package com.garravik.module.matlab.internal.objectstream;

import java.io.Serializable;

/**
 * Stream object indicating that there isn't anything in the stream object.
 * This is written to a stream as a place holder when there isn't anything to
 * write.  When received in place of a method call it ends the stream and the
 * implementation is disposed.
 */
public class NullStreamObject implements Serializable {
	/**
	 * A fixed version id lets both ends of the connection deserialize this placeholder the same
	 * way.
	 */
	private static final long serialVersionUID = 1L;
}
