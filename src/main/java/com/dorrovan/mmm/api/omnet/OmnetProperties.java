/*
 * Supplies the Omnet feed and OMS connection settings from a properties file. Each getter returns
 * the file's value or a built-in default.
 */
package com.dorrovan.mmm.api.omnet;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

import java.util.Arrays;
import java.util.List;

public class OmnetProperties extends FeedProperties {
	final private static String propertiesFileName = "./OmnetProperties.properties";
	/**
	 * An eager singleton created when the class loads; the private constructor allows no other
	 * instance.
	 */
	final private static OmnetProperties instance = new OmnetProperties(propertiesFileName);
	
	static public OmnetProperties getInstance () {
		return instance;
	}
		
	private OmnetProperties(String filePath) {
		super(filePath);
	}
	
	public String getServerAddress() {
		return get("serverAddress",  "10.153.240.78");
	}
	
	public int getServerPort() {
		return get("serverPort", 21024);
	}
	
	public String getFeedUserName() {
		return get("feedUserName", "T_FEEDUSER");
	}
	
	public String getFeedPassword() {
		return get("feedPassword", "PASSWORD_PLACEHOLDER");
	}

	public String getOMSServerAddress() {
		return get("omsServerAddress",  "10.153.240.78");
	}
	
	public int getOMSServerPort() {
		return get("omsServerPort", 21024);
	}
	
	public String[] getOMSUserName() {
		// Several OMS users can be given as a ";"-separated list, e.g. "a;b" gives ["a","b"];
		// passwords are split the same way.
		return get("omsUserName", "T_OMSUSER").split(";");
	}
	
	public String[] getOMSPassword() {
		return get("omsPassword", "PASSWORD_PLACEHOLDER").split(";");
	}
	
	public List<String> getOMSUserId() {
		// With the default empty value, the result is a fixed-size list holding one empty string,
		// not an empty list.
		return Arrays.asList(get("omsUserId", "").split(";"));
	}
	
	public String getDllPath() {
		return get("dllPath", "libOmnetAPIDll");
	}
}
