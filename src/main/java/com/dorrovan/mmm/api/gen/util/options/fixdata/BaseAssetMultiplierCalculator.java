/*
 * Strategies that turn a multiplier taken from the feed into the one stored for a base asset: the
 * default returns it unchanged, and the K300 variant scales it by asset kind.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public interface BaseAssetMultiplierCalculator {
	static final DefaultCalculator defaltCalculator = new DefaultCalculator();
	static final K300FeedCalculator k300Calculator = new K300FeedCalculator();

	float calc(float feedMultiplier, BaseAsset baseAsset);

	static class DefaultCalculator implements BaseAssetMultiplierCalculator {
		@Override
		public float calc(float feedMultiplier, BaseAsset baseAsset) {
			return feedMultiplier;
		}
	}

	static class K300FeedCalculator implements BaseAssetMultiplierCalculator {
		@Override
		public float calc(float feedMultiplier, BaseAsset baseAsset) {
			return feedMultiplier * getBaseAssetMultiplier(baseAsset);
		}

		/**
		 * TA-exchange stocks scale by 100 (feed 1.5 gives 150), DOLLAR and URO by 0.01, and every
		 * other asset by 1.
		 */
		private float getBaseAssetMultiplier(BaseAsset baseAsset) {
			if (baseAsset.isStock() && baseAsset.getExchange()== Exchange.TA) {
				return 100;
			} else if (baseAsset == TABaseAsset.DOLLAR || baseAsset == TABaseAsset.URO) {
				return 0.01f;
			}
			return 1;
		}
	}
}
