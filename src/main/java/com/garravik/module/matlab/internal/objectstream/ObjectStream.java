package com.garravik.module.matlab.internal.objectstream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * ObjectStream provides a class for implementing a simple protocol for
 * reading and writing Serializable objects to and from 2 streams
 * in both directions.
 */
public class ObjectStream {
	/** Classes that may be read: the protocol's own, and the java.lang and java.io types its calls, values and exceptions use */
	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
			"com.garravik.module.matlab.internal.objectstream.*;java.lang.*;java.io.*;java.util.Collections$EmptyList;java.util.ArrayList;!*");
	
	private ObjectOutputStream oStream;
	private ObjectInputStream iStream;
	
	/**
	 * Construct a wrapper about an input stream and an output stream.
	 * @param outputStream the object output stream
	 * @param inputStream the object input stream
	 * @exception IOException The object streams could not be opened.
	 */
	public ObjectStream(OutputStream outputStream, InputStream inputStream)
			throws IOException {
		oStream = new ObjectOutputStream(new BufferedOutputStream(outputStream));
		// Sends the stream header right away. The peer's ObjectInputStream constructor blocks
		// until it reads that header, so without the flush both ends would wait on each other.
		oStream.flush();
		// This blocks until the peer's header arrives.
		iStream = new ObjectInputStream(new BufferedInputStream(inputStream));
		// Set before any object is read. Classes not matched above are rejected by the trailing
		// !*.
		iStream.setObjectInputFilter(FILTER);
	}
	
	/**
	 * Write a Serializable object.
	 * @param obj object to write to the stream
	 * @throws IOException The {@link java.io.ObjectOutputStream} could not be written to.
	 */
	public void writeStreamObject(Serializable obj)
			throws IOException {
		oStream.writeObject(obj);
		// Flushed per object so the peer gets each call or reply at once, instead of when the
		// buffer fills.
		oStream.flush();
	}
	
	/**
	 * Read an object.
	 * @return next object from the stream
	 * @throws ObjectStreamException The object read was an ObjectStreamException
	 * @throws IOException The {@link java.io.ObjectInputStream} could not be read from
	 * @throws ClassNotFoundException The class of the object to be read isn't available
	 */
	public Object readStreamObject()
			throws ObjectStreamException, IOException, ClassNotFoundException {
		Object val = iStream.readObject();
		// An exception sent by the peer is rethrown here, so callers never receive it as an
		// ordinary value.
		if (val instanceof ObjectStreamException)
			throw (ObjectStreamException) val;
		return val;
	}
}
