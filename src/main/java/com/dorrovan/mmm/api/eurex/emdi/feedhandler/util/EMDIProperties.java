/*
 * Exposes EMDI feed settings read from ./EMDI.properties through the inherited get(key, default)
 * lookups. Each getter falls back to a built-in default when its key is absent, and the private
 * constructor leaves the static instance as the only object.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class EMDIProperties extends FeedProperties {
	public static final EMDIProperties instance = new EMDIProperties();

	private EMDIProperties() {
		super("./EMDI.properties");
	}

	public String getSettlementPricesAStreamAddress() {
		return get("settlementPricesAStreamAddress", "224.0.50.77");
	}

	public int getSettlementPricesAStreamPort() {
		return get("settlementPricesAStreamPort", 59000);
	}

	public String getSettlementPricesBStreamAddress() {
		return get("settlementPricesBStreamAddress", "224.0.50.205");
	}

	public int getSettlementPricesBStreamPort() {
		return get("settlementPricesBStreamPort", 59000);
	}

	/**
	 * The version is concatenated into the default file name in Java float form, so 1.0 gives
	 * "RDD1.0FastTemplates-1.1.xml"; a configured value ignores ver entirely.
	 */
	public String getRefFASTTemplatesFile(float ver) {
		return get("refFastTemplatesFile", "./RDD" + ver + "FastTemplates-1.1.xml");
	}

	public String getMarketSnapshotFASTTemplatesFile(float ver) {
		return get("marketSnapshotFastTemplatesFile", "./EMDS" + ver + "FastTemplates-1.1.xml");
	}

	public String getMarketFASTTemplatesFile(float ver) {
		return get("marketFastTemplatesFile", "./EMDI" + ver + "FastTemplates-1.1.xml");
	}

	public String getSettlementFASTTemplatesFile(float ver) {
		return get("settlementFastTemplatesFile", "./ECEF" + ver + "FastTemplates-1.1.xml");
	}

	/**
	 * The configured flag is ignored unless isSingleFeed() returns true.
	 */
	public boolean isForceUseMainForAll() {
		return isSingleFeed() && get("forceUseMainForAll", false);
	}
}
