package org.boris.xlloop.handler;

import org.boris.xlloop.FunctionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for XLLoop's FunctionInformationHandler: answers the spreadsheet client's request for
 * the list of functions offered.
 */
public class FunctionInformationHandler implements FunctionHandler {

	public static final String GET_FUNCTIONS = "org.boris.xlloop.GetFunctions";

	private final List<FunctionInformation> functions = new ArrayList<FunctionInformation>();

	public void add(Collection<FunctionInformation> information) {
		functions.addAll(information);
	}

	public boolean hasFunction(String name) {
		return GET_FUNCTIONS.equals(name);
	}

	public Object execute(String name, Object[] args) {
		return functions;
	}
}
