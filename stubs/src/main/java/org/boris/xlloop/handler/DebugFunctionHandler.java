package org.boris.xlloop.handler;

import org.boris.xlloop.FunctionHandler;

import java.util.Arrays;

/**
 * Stands in for XLLoop's DebugFunctionHandler: prints each call and its result, and passes it on.
 */
public class DebugFunctionHandler implements FunctionHandler {

	private final FunctionHandler handler;

	public DebugFunctionHandler(FunctionHandler handler) {
		this.handler = handler;
	}

	public boolean hasFunction(String name) {
		return handler.hasFunction(name);
	}

	public Object execute(String name, Object[] args) throws Exception {
		System.out.println(name + Arrays.toString(args));
		Object result = handler.execute(name, args);
		System.out.println("=" + result);
		return result;
	}
}
