/*
 * Reads MX feed settings from ./MXHSV.properties through one shared instance, with each getter
 * looking up a single key and falling back to a built-in default. Several keys are built from a
 * tradable type's name, so one file can hold separate addresses, ports, feeds and snapshot servers
 * for each type. Multi-value entries are split on semicolons.
 */
package com.dorrovan.mmm.api.mx.feedHandler.util;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class MXHSVProperties extends FeedProperties {
	/**
	 * Created eagerly when the class initialises; the relative path resolves against the process
	 * working directory.
	 */
	public static final MXHSVProperties instance = new MXHSVProperties("./MXHSV.properties");

	private MXHSVProperties(String path) {
		super(path);
	}

	public String getUser() 						{ return get("user", ""); }
	public String getPassword() 					{ return get("password", ""); }
	public String getProtocol()						{ return get("protocol", "D3"); }
	@Override
	public String getMainFeed()						{ return super.getMainFeed(); }
	@Override
	public String[] getFixedDataAddressA() 			{ return get("RetransmitMarketAddressA", "203.0.113.183").split(";"); }
	@Override
	public String[] getFixedDataAddressB() 			{ return get("RetransmitMarketAddressB", "203.0.113.193").split(";"); }
	@Override
	public String[] getFixedDataPortA() 			{ return get("RetransmitMarketPortA", "28340").split(";"); }
	@Override
	public String[] getFixedDataPortB() 			{ return get("RetransmitMarketPortB", "28340").split(";"); }

	/**
	 * For a type whose getTheName() returns "X", level 2 and aORb "A", the key is
	 * "XMarketLevel2AddressA"; a missing key gives an empty string.
	 */
	public String getAddress(TradableType type, int level, String aORb) { return get(type.getTheName() + "MarketLevel" + level + "Address" + aORb, "");	}
	public String getPort   (TradableType type, int level, String aORb) { return get(type.getTheName() + "MarketLevel" + level + "Port"    + aORb, ""); 	}
	
	public String getFeed(TradableType securityType) { return get(securityType.getTheName() + "Feed", "");	}
	
	public String getDefaultLine() {
		return get("DefaultLine", "F2");
	}
	
	public int getDefaultDataLevel() {
		// A non-numeric value makes Integer.valueOf throw NumberFormatException; the result is
		// unboxed to int.
		return Integer.valueOf(get("DefaultDataLevel", "2"));
	}
	
	/**
	 * Both values default to "", so leaving either key unset means no snapshot connection for that
	 * type.
	 */
	public boolean shouldConnectToSnapshotServer(TradableType type) {
		return !getSnapshotServerIP(type).isEmpty()
		    && !getSnapshotServerPort(type).isEmpty();
	}

	public TradableType getDefaultTradableType() { return TradableType.future; }
	public String getSnapshotServerIP(TradableType type) { return get(type.getTheName() + "SnapshotServerIP", ""); }
	public String getSnapshotServerPort(TradableType type) { return get(type.getTheName() + "SnapshotServerPort", ""); }
	
	public boolean isSnapshotServer() { return get("isSnapshotServer", false); }

	public boolean reportErrors() { return get("reportErrors", true); }
}
