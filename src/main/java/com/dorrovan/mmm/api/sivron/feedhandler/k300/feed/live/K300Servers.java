package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live;

import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * The K300 sources a live feed can connect to, picked by the lower-cased host name in the
 * K300Server setting. localhost is a K300DataDistributor on this machine, logged in so that it
 * first replays the fix data; provider is a K300DataDistributorProvider on this machine (port
 * 111), which hands out distributor addresses and takes no login.
 */
public enum K300Servers {
	/**
	 * The distributor port is read from GlobalProperties once, when the enum class loads; later
	 * changes to the setting are not seen.
	 */
	localhost("127.0.0.1", GlobalProperties.getInstance().getK300DataDistributorPort(), K300LiveWithDistributorFeed.loginMessageWithFixData),
	provider("127.0.0.1", 111, "");

	public final String ip;
	public final int port;
	public final char[] loginMsg;

	K300Servers(String ip, int port, String loginMsg) {
		this.ip = ip;
		this.port = port;
		// The provider's empty login becomes a zero-length array.
		this.loginMsg = loginMsg.toCharArray();
	}
}
