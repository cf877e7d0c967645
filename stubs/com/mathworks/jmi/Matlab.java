package com.mathworks.jmi;

/**
 * Stand-in for MATLAB's JMI class com.mathworks.jmi.Matlab, the host program
 * that loads MatlabJMIServer and cannot run here. It holds only the members
 * MatlabJMIServer calls and is left out of the packaged jar: MATLAB supplies
 * the real class.
 */
public class Matlab {
	/**
	 * Create a connection to the MATLAB engine.
	 */
	public Matlab() {}
	
	/**
	 * @return true: the stand-in engine is always there
	 */
	public static boolean isMatlabAvailable() {
		return true;
	}
	
	/**
	 * Evaluate a command.
	 * @param command the command
	 * @return the command's own text as its output
	 * @throws Exception for error('message'), with that message
	 */
	public String eval(String command) throws Exception {
		String c = command.trim();
		if (c.startsWith("error('") && c.endsWith("')"))
			throw new Exception(c.substring(7, c.length() - 2));
		return command;
	}
}
