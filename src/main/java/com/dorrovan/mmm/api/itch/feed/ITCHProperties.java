/*
 * Reads ITCH connection settings from a properties file. Most getters split a semicolon-separated
 * value into one entry per channel, so index i of each array describes the same channel.
 * Retransmit address and port are single values.
 */
package com.dorrovan.mmm.api.itch.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public abstract class ITCHProperties extends FeedProperties {

	protected ITCHProperties(String file) {
		super(file);
	}

	public String[] getChannelIds() {
		// The default "1;" gives a single channel id, "1", since split drops trailing empty
		// entries.
		return get("ChannelIds", "1;").split(";");
	}

	public String[] getTCPUserName() {
		return get("TCPUserName", "").split(";");
	}

	public String[] getTCPPassword() {
		return get("TCPPassword", "").split(";");
	}

	public String[] getSnapshotAddress() {
		return get("SnapshotAddress", "").split(";");
	}

	public String[] getSnapshotPort() {
		return get("SnapshotPort", "").split(";");
	}

	public String[] getMarketAddressA() {
		return get("MarketAddressA", "").split(";");
	}

	public String[] getMarketPortA() {
		return get("MarketPortA", "").split(";");
	}

	public String[] getMarketAddressB() {
		return get("MarketAddressB", "").split(";");
	}

	public String[] getMarketPortB() {
		return get("MarketPortB", "").split(";");
	}

	public boolean connectToAMD() {
		// AMD streams are connected unless the file sets this to false.
		return get("ConnectToAMD", true);
	}

	public String[] getAMDAddressA() {
		return get("AMDAddressA", "").split(";");
	}

	public String[] getAMDPortA() {
		return get("AMDPortA", "").split(";");
	}

	public String[] getAMDAddressB() {
		return get("AMDAddressB", "").split(";");
	}

	public String[] getAMDPortB() {
		return get("AMDPortB", "").split(";");
	}

	public String getRetransmitAddress() {
		return get("RetransmitAddress", "");
	}

	public String getRetransmitPort() {
		return get("RetransmitPort", "");
	}
}
