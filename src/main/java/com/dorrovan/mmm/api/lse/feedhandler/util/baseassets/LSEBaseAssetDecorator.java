/*
 * Builds two static lookups from MX future symbols and MX option symbols to the TA base asset that
 * carries an MX extension, and resolves a symbol back to that extension. decorate must run before
 * get, because both maps start empty; get tries the future map first and then the option map.
 */
package com.dorrovan.mmm.api.lse.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

public class LSEBaseAssetDecorator {
	
	public static Map<String, BaseAsset> mxFutureMapping = new HashMap<String, BaseAsset>();
	public static Map<String, BaseAsset> mxOptionMapping = new HashMap<String, BaseAsset>();

	public static void decorate() {
		for (TABaseAsset baseasset : TABaseAsset.values()) {
			// Assets without an extension are left out of both maps.
			if (baseasset.tmxExt == null) {
				continue;
			} 
			
			mxFutureMapping.put(((MXBaseAssetExtension)(baseasset.tmxExt)).getFutureSymbol(), baseasset);
			mxOptionMapping.put(((MXBaseAssetExtension)(baseasset.tmxExt)).getOptionSymbol(), baseasset);			
		}
	}
	
	public static MXBaseAssetExtension get(String symbol) {
		if (mxFutureMapping.containsKey(symbol)) {
			return ((MXBaseAssetExtension) ((TABaseAsset) mxFutureMapping.get(symbol)).tmxExt);
		} 
		
		return ((MXBaseAssetExtension) ((TABaseAsset) mxOptionMapping.get(symbol)).tmxExt);
	}
}
