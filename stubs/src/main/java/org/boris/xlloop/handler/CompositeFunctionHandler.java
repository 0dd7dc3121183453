package org.boris.xlloop.handler;

import org.boris.xlloop.FunctionHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for XLLoop's CompositeFunctionHandler: hands each call to the first added handler that
 * knows the function.
 */
public class CompositeFunctionHandler implements FunctionHandler {

	private final List<FunctionHandler> handlers = new CopyOnWriteArrayList<FunctionHandler>();

	public void add(FunctionHandler handler) {
		handlers.add(handler);
	}

	public boolean hasFunction(String name) {
		for (FunctionHandler handler : handlers) {
			if (handler.hasFunction(name)) {
				return true;
			}
		}
		return false;
	}

	public Object execute(String name, Object[] args) throws Exception {
		for (FunctionHandler handler : handlers) {
			if (handler.hasFunction(name)) {
				return handler.execute(name, args);
			}
		}
		throw new IllegalArgumentException("Unknown function " + name);
	}
}
