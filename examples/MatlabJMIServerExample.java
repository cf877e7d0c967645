/*
 * Starts the JMI server in this process, opens a socket to its port and sends a series of method
 * calls through an ObjectStream, printing each reply. Each call writes one request and reads
 * exactly one answer, so replies stay paired with their requests. A final NullStreamObject ends
 * the exchange before the server is stopped.
 */
import com.garravik.module.logging.LogUtilities;
import com.garravik.module.matlab.api.connection.jmi.MatlabJMIServer;
import com.garravik.module.matlab.internal.objectstream.NullStreamObject;
import com.garravik.module.matlab.internal.objectstream.ObjectStream;
import com.garravik.module.matlab.internal.objectstream.ObjectStreamMethod;

import java.net.Socket;

/**
 * Does MATLAB's part (start and stop the server) and a client's part
 * (calls of IMatlabJMIService over an ObjectStream), printing each answer.
 */
public class MatlabJMIServerExample {
	public static void main(String[] args) throws Exception {
		LogUtilities.initLoggingSystem(null, true);
		LogUtilities.setLoggerLevel(true);
		MatlabJMIServer.start();
		
		// The server is started first so that getPort names a listening port.
		try (Socket socket = new Socket("localhost", MatlabJMIServer.getPort())) {
			ObjectStream stream = new ObjectStream(socket.getOutputStream(), socket.getInputStream());
			call(stream, new ObjectStreamMethod("isMatlabAvailable"));
			for (String command : new String[] { "x = 1 + 2", "disp(x)", "error('x is too small')" }) {
				// The parameter types must match the declared signature, because isMethodOf looks
				// the method up by name and exact types.
				call(stream, new ObjectStreamMethod("evalString", new Class<?>[] { String.class }, new Object[] { command }));
				call(stream, new ObjectStreamMethod("getOutputBuffer"));
			}
			call(stream, new ObjectStreamMethod("clearOutputBuffer"));
			call(stream, new ObjectStreamMethod("getOutputBuffer"));
			stream.writeStreamObject(new NullStreamObject());
			System.out.println("end of connection -> " + stream.readStreamObject().getClass().getSimpleName());
		}
		
		MatlabJMIServer.stop();
	}
	
	private static void call(ObjectStream stream, ObjectStreamMethod method) throws Exception {
		stream.writeStreamObject(method);
		Object answer = stream.readStreamObject();
		// For example, the first evalString call prints "evalString(java.lang.String) x = 1 + 2 ->
		// " and then its answer, with a NullStreamObject shown as (void).
		System.out.println(method + " " + (method.getParams().length > 0 ? method.getParams()[0] + " " : "") + "-> " + (answer instanceof NullStreamObject ? "(void)" : "'" + answer + "'"));
	}
}
