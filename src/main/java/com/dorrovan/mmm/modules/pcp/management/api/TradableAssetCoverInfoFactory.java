/*
 * Produces cover information for a tradable asset; the shared default instance returns null.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dorrovan.mmm.quoting.CoverInformation;

public interface TradableAssetCoverInfoFactory {	
	CoverInformation generateCoverInformation();
	
	/**
	 * Shared instance whose generateCoverInformation always returns null.
	 */
	public static TradableAssetCoverInfoFactory defaultInstance = new TradableAssetCoverInfoFactory() {
		
		@Override
		public CoverInformation generateCoverInformation() {
			return null;
		}
	};
}
