package com.dorrovan.mmm.api.nlx.feedhandler.util;

import com.dorrovan.mmm.api.itch.feed.ITCHProperties;

/**
 * Single access point to the NLX properties file.
 */
public class NLXProperties extends ITCHProperties {

	public static final NLXProperties instance = new NLXProperties("./NLX.properties");

	protected NLXProperties(String filePath) {
		super(filePath);
	}

	/**
	 * see {@link #get(String, String)}
	 */
	public String getSnapshotServerPort() {
		// An empty string is returned when the key is missing.
		return get("SnapshotServerPort", "");
	}
	
	/**
	 * see {@link #get(String, boolean)}
	 */
	public boolean isSnapshotServer() {
		// False when the key is missing.
		return get("isSnapshotServer", false);
	}

}
