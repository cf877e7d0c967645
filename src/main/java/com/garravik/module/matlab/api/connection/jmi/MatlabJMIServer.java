package com.garravik.module.matlab.api.connection.jmi;

import com.garravik.module.matlab.internal.connection.jmi.IMatlabJMIService;
import com.garravik.module.matlab.internal.objectstream.ObjectStream;
import com.garravik.module.matlab.internal.objectstream.StreamObjectImpl;
import com.mathworks.jmi.Matlab;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This class starts and stops a server that interacts with the Matlab JMI.
 */
public class MatlabJMIServer {
	private static final Logger logger = Logger.getLogger(MatlabJMIServer.class);
	
	/**
	 * -1 means no server is running. It is reset whenever the server socket is discarded.
	 */
	private static int port = -1;
	private static ServerSocket serverSocket = null;
	
	/**
	 * Start the server if it is not already running.
	 */
	public static void start() throws Exception {
		if (serverSocket == null) {
			// Port 0 lets the system pick a free port, and binding to the loopback address accepts
			// only local connections. A backlog of 0 uses the default queue length.
			serverSocket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
			port = serverSocket.getLocalPort();
			logger.debug("Using port " + port);
			
			new Thread(new Runnable() {
				public void run() {
					// A single service instance serves every connection on this thread, so the
					// output buffer carries over from one connection to the next.
					IMatlabJMIService impl = new JMIServiceImpl();
					// stop() clears serverSocket and closes it, which makes accept() throw and
					// ends this loop.
					while (serverSocket != null) {
						logger.debug("Listening for connection");
						Socket socket;
						try {
							socket = serverSocket.accept();
						} catch (IOException e) {
							// A failed accept ends the server. State is reset so that a later
							// start() opens a new socket.
							if (serverSocket != null && !serverSocket.isClosed())
								try {
									serverSocket.close();
								} catch (IOException e2) {
									// nothing more we can do
								}
							port = -1;
							serverSocket = null;
							break;
						}
						
						logger.debug("Found Connection");
						try {
							ObjectStream stream = new ObjectStream(socket.getOutputStream(), socket.getInputStream());
							(new StreamObjectImpl(stream, impl)).run();
							logger.debug("Connection Ended");
						} catch (IOException e) {
							logger.debug("Connection aborted " + e.getMessage());
						} finally {
							try {
								socket.close();
							} catch (IOException e2) {
								// nothing more we can do
							}
						}
					}
					if (serverSocket != null) {
						if (!serverSocket.isClosed())
							try {
								serverSocket.close();
							} catch (IOException e2) {
								// nothing more we can do
							}

						port = -1;
						serverSocket = null;
					}
				}
			}).start();
		}
	}
	
	/**
	 * Stop the server.
	 */
	public static void stop() {
		if (serverSocket != null && !serverSocket.isClosed())
			try {
				serverSocket.close();
			} catch (IOException e) {
				// nothing that we can do
			} finally {
				// Runs even if close fails, so start() can always open a new server afterwards.
				serverSocket = null;
				port = -1;
			}
	}
	
	/**
	 * Get the port number that the server is listening on.
	 * @return the port number
	 */
	public static int getPort() {
		return port;
	}
	
	/**
	 * The actual implementation of the IMatlabJMIService interface.  It
	 * passes method calls to the Matlab JMI.
	 */
	public final static class JMIServiceImpl implements IMatlabJMIService {
		private final Matlab matlab;
		private String outputBuffer;
		
		public JMIServiceImpl() {
			matlab = new Matlab();
			outputBuffer = "";
		}
		
		public boolean isMatlabAvailable() {
			return Matlab.isMatlabAvailable();
		}
		
		/**
		 * Returns 0 on success and 1 if eval threw. On failure the buffer holds the exception
		 * message, which may be null.
		 */
		public Integer evalString(String command) {
			int status;
			try {
				outputBuffer = matlab.eval(command);
				status = 0;
			} catch (Exception e) {
				outputBuffer = e.getMessage();
				status = 1;
			}
			return status;
		}
		
		public void clearOutputBuffer() {
			outputBuffer = "";
		}
		
		public String getOutputBuffer() {
			return outputBuffer;
		}
	}
}
