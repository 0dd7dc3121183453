/*
 * Keeps a map of ETF settings keyed by string and builds the database file name for one base
 * asset's settings.
 */
package com.dorrovan.mmm.model.etf;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.HashMap;
import java.util.Map;

public class MainEtfSettings {
	
	private Map<String, EtfSettings> etfSettings = new HashMap<String, EtfSettings>();

	
	public MainEtfSettings() {
	}


	public Map<String, EtfSettings> getEtfSettings() {
		return etfSettings;
	}
	

	/**
	 * Returns null when nothing is stored under the id.
	 */
	public EtfSettings getEtfSettings(String id) {
			return etfSettings.get(id);
	}


	public static String getETFDBFileName(BaseAsset baseAsset) {
		return getETFDBFileName(baseAsset.getName());
	}
	
	/**
	 * The name "ABC" gives "etfSettings.ABC.db4". The BaseAsset overload passes its getName()
	 * here.
	 */
	public static String getETFDBFileName(String baseAsset) {
		return "etfSettings."+baseAsset+".db4";
	}
	
	
}
