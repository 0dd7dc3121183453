package org.boris.xlloop.handler;

import java.util.Arrays;

/**
 * Stands in for XLLoop's FunctionInformation: the name, help, category and argument names of a
 * spreadsheet function.
 */
public class FunctionInformation {

	private final String name;
	private final String help;
	private final String category;
	private final String[] args;

	public FunctionInformation(String name, String help, String category, String[] args) {
		this.name = name;
		this.help = help;
		this.category = category;
		this.args = args;
	}

	@Override
	public String toString() {
		return name + Arrays.toString(args) + " [" + category + "] " + help;
	}
}
