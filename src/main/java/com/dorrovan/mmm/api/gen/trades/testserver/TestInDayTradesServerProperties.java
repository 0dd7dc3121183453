/*
 * Test server settings, read from InDayTradesServer.properties in the working directory when the
 * class loads; the static instance is shared by server and client.
 */
package com.dorrovan.mmm.api.gen.trades.testserver;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class TestInDayTradesServerProperties extends InDayTradesServerProperties {
	
	private final static String PropertiesFile = "./InDayTradesServer.properties";
	
	public static TestInDayTradesServerProperties instance = new TestInDayTradesServerProperties(PropertiesFile);

	protected TestInDayTradesServerProperties(String fileName) {
		super(fileName);
	}

}
