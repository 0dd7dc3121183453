/*
 * Holds one shared ITCH-style properties instance for this feed, built from ./NFX.properties at
 * class load.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.util;

import com.dorrovan.mmm.api.itch.feed.ITCHProperties;

public class NFXProperties extends ITCHProperties {

	public static final NFXProperties instance = new NFXProperties("./NFX.properties");
	
	protected NFXProperties(String filePath) {
		super(filePath);
	}
}
