/*
 * Eagerly created singleton giving typed access to EOBI feed settings read from ./EOBI.properties,
 * each getter supplying a default when its key is absent.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class EOBIProperties extends FeedProperties
{
 
	public static final EOBIProperties instance = new EOBIProperties();

	private EOBIProperties()
	{
		super("./EOBI.properties");
		
	}

	public String getFixBinaryTemplatesFile() {
		return (get("fixBinaryTemplatesFile", "./eobiTemplate.xml"));
	}

	public String[] getChannelIds() {
		// With no ChannelIds set, splitting the empty default yields one empty string, not an
		// empty array; the same holds for dictionaryVersions.
		return(get("ChannelIds", "").split(";"));
	}

	public String[] getDictionaryVersions() {
		return(get("dictionaryVersions", "").split(";"));
	}

	public String getSettlementPricesAStreamAddress() {
		return(get("settlementPricesAStreamAddress", "224.0.50.77"));
	}

	/**
	 * Both settlement-price streams default to port 59000.
	 */
	public int getSettlementPricesAStreamPort() {
		return(get("settlementPricesAStreamPort", 59000));
	}

	public String getSettlementPricesBStreamAddress() {
		return(get("settlementPricesBStreamAddress", "224.0.50.205"));
	}

	public int getSettlementPricesBStreamPort() {
		return(get("settlementPricesBStreamPort", 59000));
	}

}
