package com.garravik.module.matlab.internal.objectstream;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Class implementing the server-side part of stream objects.
 * Method calls are accepted as {@link com.garravik.module.matlab.internal.objectstream.ObjectStreamMethod}
 * objects.  The actual method call is passed to an actual implementation
 * specified on construction.  Any return values are written back on the stream
 * to be returned to the calling method.
 * When a {@link NullStreamObject} is received the implementation is disposed
 * by a call to its "dispose" method.
 */
public class StreamObjectImpl implements Runnable {
	private ObjectStream objStream;
	private Object impl;
	
	/**
	 * Create an implementation of the server side of a stream object.
	 * @param objStream streams that objects are written to
	 * @param impl the implementation of the object
	 */
	public StreamObjectImpl(ObjectStream objStream, Object impl) {
		this.objStream = objStream;
		this.impl = impl;
	}

	public void run() {
		try {
			Object val;
			// Each method call gets exactly one reply: its return value, a NullStreamObject for
			// void or null, or an exception that ends the session.
			while ((val = objStream.readStreamObject()) instanceof ObjectStreamMethod) {
				ObjectStreamMethod methodCall = (ObjectStreamMethod) val;
				sendReturnVal(
					methodCall,
					invokeMethod(methodCall));
			}
			
			if (val instanceof NullStreamObject) {
				ObjectStreamMethod dispose =
					new ObjectStreamMethod("dispose");
				try {
					sendReturnVal(
						dispose,
						invokeMethod(dispose));
					return;
				} catch (ObjectStreamException e) {
					// nothing we can do
					return;
				}
			}
			
			// Any other object breaks the protocol. A null read throws NullPointerException here,
			// which is wrapped and sent like any other failure.
			throw new ObjectStreamException(
					"ObjectStreamMethod expected, got " +
					val.getClass().getName());
		} catch (Exception e2) {
			try {
				// Every failure reaches the peer as an ObjectStreamException. The session ends
				// after it is sent.
				if (!(e2 instanceof ObjectStreamException))
					e2 = new ObjectStreamException(e2);
				this.objStream.writeStreamObject((ObjectStreamException) e2);
			} catch (IOException e3) {
				// nothing we can do
			}
		}
	}
	
	private Object invokeMethod(ObjectStreamMethod methodCall)
			throws ObjectStreamException {
		Object retVal = null;
		// A call that fails this check is not invoked. It yields null and is answered with a
		// NullStreamObject.
		if (methodCall.isMethodOf(impl.getClass())) {
			try {
				retVal = impl.getClass().getMethod(
					methodCall.getMethodName(),
					methodCall.getParamTypes()).invoke(
						impl,
						methodCall.getParams());
			} catch (NoSuchMethodException e) {
				throw new ObjectStreamException(
					"Unable to call " + methodCall,
					e);
			} catch (IllegalArgumentException e) {
				throw new ObjectStreamException(
					"Unable to call " + methodCall,
					e);
			} catch (IllegalAccessException e) {
				throw new ObjectStreamException(
					"Unable to call " + methodCall,
					e);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so the peer sees the method's own exception as
				// the cause.
				Throwable cause = e.getCause();
				throw new ObjectStreamException(
					"Exception in method " + methodCall,
					(cause != null) ? cause : e);
			}
		}
		return retVal;
	}
	
	private void sendReturnVal(
			ObjectStreamMethod methodCall,
			Object retVal)
			throws IOException, ObjectStreamException {
		// Primitive results arrive boxed, for example evalString's Integer, and are serializable.
		if (retVal instanceof Serializable)
			objStream.writeStreamObject((Serializable) retVal);
		else {
			// A non-null result that cannot be serialized is reported as an error rather than
			// dropped.
			if (retVal != null)
				throw new ObjectStreamException(
					"Return value of " + methodCall + " isn't serializable");
			
			// send a placeholder object so that both sides know that the
			// method has completed
			objStream.writeStreamObject(new NullStreamObject());
		}
	}
}
