package org.boris.xlloop;

/**
 * Stands in for XLLoop's FunctionHandler: answers the spreadsheet functions it knows by name.
 */
public interface FunctionHandler {

	boolean hasFunction(String name);

	Object execute(String name, Object[] args) throws Exception;
}
