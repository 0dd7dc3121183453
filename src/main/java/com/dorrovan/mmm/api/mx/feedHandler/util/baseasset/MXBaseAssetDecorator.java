/*
 * Attaches MX symbol data to a fixed set of TABaseAsset constants and builds lookup tables from
 * future and option symbols back to the base asset. decorate must run before get, because get
 * reads only the maps that decorate fills. Running decorate again replaces the extensions and
 * overwrites the map entries.
 */
package com.dorrovan.mmm.api.mx.feedHandler.util.baseasset;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

public class MXBaseAssetDecorator {
	/**
	 * Keyed by MX symbol and filled only by decorate; both maps are public and mutable.
	 */
	public static Map<String, BaseAsset> mxFutureMapping = new HashMap<>();
	public static Map<String, BaseAsset> mxOptionMapping = new HashMap<>();

	public static void decorate() {

		// Arguments are future symbol, option symbol, exchange and asset. For example, BAX futures
		// use "BAX" and its options use "OBX", while TSX60 maps to "SXF" and "SXO".
		TABaseAsset.BAX     .tmxExt = new MXBaseAssetExtension("BAX", "OBX",  "Q", TABaseAsset.BAX);
		TABaseAsset.CGB     .tmxExt = new MXBaseAssetExtension("CGB", "OGB",  "Q", TABaseAsset.CGB);
		TABaseAsset.CGZ     .tmxExt = new MXBaseAssetExtension("CGZ", "CGZ",  "Q", TABaseAsset.CGZ);
		TABaseAsset.CGF     .tmxExt = new MXBaseAssetExtension("CGF", "CGF",  "Q", TABaseAsset.CGF);
		TABaseAsset.EMW     .tmxExt = new MXBaseAssetExtension("EMW", "EMW",  "Q", TABaseAsset.EMW);
		TABaseAsset.EMF     .tmxExt = new MXBaseAssetExtension("EMF", "EMF",  "Q", TABaseAsset.EMF);
		TABaseAsset.LGB     .tmxExt = new MXBaseAssetExtension("LGB", "LGB",  "Q", TABaseAsset.LGB);
		TABaseAsset.OIS     .tmxExt = new MXBaseAssetExtension("OIS", "OIS",  "Q", TABaseAsset.OIS);
		TABaseAsset.ONX     .tmxExt = new MXBaseAssetExtension("ONX", "ONX",  "Q", TABaseAsset.ONX);
		TABaseAsset.ZZZ		.tmxExt = new MXBaseAssetExtension("ZZZ", "ZZZ",  "Q", TABaseAsset.ZZZ);
		TABaseAsset.TSX60   .tmxExt = new MXBaseAssetExtension("SXF", "SXO",  "Q", TABaseAsset.TSX60);

		// Scans every constant but keeps only those with tmxExt set, and the cast assumes each
		// such tmxExt is an MXBaseAssetExtension. Where the future and option symbols match, the
		// same key lands in both maps.
		for (TABaseAsset baseAsset : TABaseAsset.values()) {
			if (null != baseAsset.tmxExt) {
				mxFutureMapping.put( ((MXBaseAssetExtension) baseAsset.tmxExt).getFutureSymbol() , baseAsset);
				mxOptionMapping.put( ((MXBaseAssetExtension) baseAsset.tmxExt).getOptionSymbol() , baseAsset);
			}
		}
	}
	
	public static MXBaseAssetExtension get(String symbol) {
		// The future map wins when a symbol is in both maps; a symbol in neither map makes the
		// field access on null throw NullPointerException.
		if (mxFutureMapping.containsKey(symbol)) return (MXBaseAssetExtension) ((TABaseAsset) mxFutureMapping.get(symbol)).tmxExt;
		else									 return (MXBaseAssetExtension) ((TABaseAsset) mxOptionMapping.get(symbol)).tmxExt;
	}
	
}
