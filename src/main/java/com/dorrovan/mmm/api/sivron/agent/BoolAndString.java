package com.dorrovan.mmm.api.sivron.agent;

/**
 * The result of an agent call that reports success together with the text it filled in.
 */
public class BoolAndString {
	/**
	 * Both fields are final, so a returned result cannot be changed by its receiver.
	 */
	public final boolean success;
	public final String string;

	public BoolAndString(boolean success, String string) {
		this.success = success;
		this.string = string;
	}
}
