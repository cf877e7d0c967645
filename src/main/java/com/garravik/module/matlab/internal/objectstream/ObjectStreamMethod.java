package com.garravik.module.matlab.internal.objectstream;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A method call written to an {@link ObjectStream} by a client and invoked
 * on the implementation by {@link StreamObjectImpl}.
 */
public class ObjectStreamMethod implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String methodName;
	private final Class<?>[] paramTypes;
	private final Object[] params;
	
	/**
	 * Create a call of a method without parameters.
	 * @param methodName name of the method to call
	 */
	public ObjectStreamMethod(String methodName) {
		this(methodName, new Class<?>[0], new Object[0]);
	}
	
	/**
	 * Create a call of a method with parameters.
	 * @param methodName name of the method to call
	 * @param paramTypes parameter types of the method
	 * @param params parameter values, each Serializable
	 */
	public ObjectStreamMethod(String methodName, Class<?>[] paramTypes, Object[] params) {
		this.methodName = methodName;
		this.paramTypes = paramTypes;
		this.params = params;
	}
	
	/**
	 * Check if a class has a public method of this name and these parameter types.
	 * @param c class to check
	 * @return true if the method can be called on an object of the class
	 */
	public boolean isMethodOf(Class<?> c) {
		try {
			c.getMethod(methodName, paramTypes);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
	
	/**
	 * @return name of the method to call
	 */
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * @return parameter types of the method
	 */
	public Class<?>[] getParamTypes() {
		return paramTypes;
	}
	
	/**
	 * @return parameter values of the call
	 */
	public Object[] getParams() {
		return params;
	}
	
	@Override
	public String toString() {
		return Arrays.stream(paramTypes).map(Class::getName)
			.collect(Collectors.joining(", ", methodName + "(", ")"));
	}
}
