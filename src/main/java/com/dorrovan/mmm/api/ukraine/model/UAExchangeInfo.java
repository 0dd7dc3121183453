/*
 * Holds an exchange name; the constructor leaves the working time unset.
 */
package com.dorrovan.mmm.api.ukraine.model;

public class UAExchangeInfo {
	public String name;
	public WorkingTimeInfo workingTime;
	
	public UAExchangeInfo(String name) {
		this.name = name;
	}
	
}
