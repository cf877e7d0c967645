/*
 * Runs one MatlabJMIServer for the whole class and talks to it over localhost sockets through
 * ObjectStream, writing ObjectStreamMethod calls and reading one reply for each. The tests cover a
 * full session that ends with NullStreamObject, the replies to an object that is no method call
 * and to a class the protocol refuses, and that the port cannot be reached on any other address.
 */
package com.garravik.module.matlab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.garravik.module.matlab.api.connection.jmi.MatlabJMIServer;
import com.garravik.module.matlab.internal.objectstream.NullStreamObject;
import com.garravik.module.matlab.internal.objectstream.ObjectStream;
import com.garravik.module.matlab.internal.objectstream.ObjectStreamException;
import com.garravik.module.matlab.internal.objectstream.ObjectStreamMethod;

import java.io.InvalidClassException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test fails if it runs longer than 20 seconds, so a server that never answers cannot hang
 * the build.
 */
@Timeout(20)
class MatlabJMIServerTest {
	@BeforeAll
	static void start() throws Exception {
		MatlabJMIServer.start();
	}

	@AfterAll
	static void stop() {
		MatlabJMIServer.stop();
	}

	/**
	 * Parameter types come from the runtime class of each value, so a String maps to String.class
	 * and a number to its boxed class, such as Integer.class; a null parameter throws here on
	 * getClass.
	 */
	private static Object call(ObjectStream stream, String method, Object... params) throws Exception {
		Class<?>[] types = new Class<?>[params.length];
		for (int i = 0; i < params.length; i++)
			types[i] = params[i].getClass();
		stream.writeStreamObject(new ObjectStreamMethod(method, types, params));
		return stream.readStreamObject();
	}

	@Test
	void evalStringReportsStatusAndOutput() throws Exception {
		try (Socket socket = new Socket("localhost", MatlabJMIServer.getPort())) {
			ObjectStream stream = new ObjectStream(socket.getOutputStream(), socket.getInputStream());
			// evalString answers 0 when the command succeeds and 1 when it raises an error, and
			// the output buffer then holds the command's output or the error message.
			assertEquals(0, call(stream, "evalString", "x = 1 + 2"));
			assertEquals("x = 1 + 2", call(stream, "getOutputBuffer"));
			assertEquals(1, call(stream, "evalString", "error('x is too small')"));
			assertEquals("x is too small", call(stream, "getOutputBuffer"));
			// NullStreamObject ends the session and is echoed back before the server closes the
			// socket.
			stream.writeStreamObject(new NullStreamObject());
			assertEquals(NullStreamObject.class, stream.readStreamObject().getClass());
			// the server closes the connection once the session ends
			socket.setSoTimeout(5000);
			// read returns -1 at end of stream; with the 5000 ms timeout above, a socket the
			// server leaves open throws instead of blocking.
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	void objectOtherThanMethodIsAnError() throws Exception {
		try (Socket socket = new Socket("localhost", MatlabJMIServer.getPort())) {
			ObjectStream stream = new ObjectStream(socket.getOutputStream(), socket.getInputStream());
			// A String is serializable but no method call, and the reply comes back as an
			// ObjectStreamException naming the class received.
			stream.writeStreamObject("evalString");
			ObjectStreamException e = assertThrows(ObjectStreamException.class, stream::readStreamObject);
			assertEquals("ObjectStreamMethod expected, got java.lang.String", e.getMessage());
		}
	}

	@Test
	void classOutsideTheProtocolIsRejected() throws Exception {
		try (Socket socket = new Socket("localhost", MatlabJMIServer.getPort())) {
			ObjectStream stream = new ObjectStream(socket.getOutputStream(), socket.getInputStream());
			// Date is serializable but outside the protocol's classes; InvalidClassException is
			// what ObjectInputStream raises when it refuses a class.
			stream.writeStreamObject(new Date());
			ObjectStreamException e = assertThrows(ObjectStreamException.class, stream::readStreamObject);
			assertEquals(InvalidClassException.class, e.getCause().getClass());
		}
	}

	@Test
	void listensOnLoopbackOnly() throws Exception {
		// Takes the first address that is neither loopback nor link-local; if the machine has none
		// the test is skipped rather than failed.
		InetAddress other = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> !a.isLoopbackAddress() && !a.isLinkLocalAddress()).findFirst().orElse(null);
		assumeTrue(other != null, "this machine has no address besides loopback");
		// A refused connection on that address shows the server is bound to loopback only; close
		// runs only if the connect unexpectedly succeeds.
		assertThrows(ConnectException.class, () -> new Socket(other, MatlabJMIServer.getPort()).close());
	}
}
