/*
 * Supplies the in-day trades server settings from a local properties file and prefixes the default
 * RPC queue name with "Omnet".
 */
package com.dorrovan.mmm.api.omnet.oms.tradecapture;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class OmnetInDayTradesServerProperties extends InDayTradesServerProperties {

	private final static String PropertiesFile = "./OmnetInDayTradesServer.properties";
	/**
	 * Created when the class loads; the server constructor passes this instance to its base class.
	 */
	public static OmnetInDayTradesServerProperties instance = new OmnetInDayTradesServerProperties(PropertiesFile);
	
	protected OmnetInDayTradesServerProperties(String fileName) {
		super(fileName);
	}
	
	@Override
	protected String getRPCQueueNameDefaultValue() {
		// Example: if the base default is "X", this returns "OmnetX".
		return "Omnet" + super.getRPCQueueNameDefaultValue();
	}

}
