/*
 * Applies dxFeed Summary events to a tradable's daily prices, skipping any the feed sends as NaN.
 * The previous day's close becomes the base price. For a stock it also becomes the settlement
 * price of the base asset whose underlying is that stock. Stocks also take the day's open and
 * close.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dxfeed.api.event.Summary;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import org.apache.log4j.Logger;

public class DXSummaryEventProcessor extends DXEventProcessor<Summary> {

	private static final Logger log = Logger.getLogger(DXEventProcessor.class);
	
	public DXSummaryEventProcessor(MarketsManager marketsManager) {
		super(marketsManager);
	}

	@Override
	protected void processEventInner(Summary event, Tradable tradable) {
		
		float prevDayClosePrice = (float)event.getPrevDayClosePrice();
		// The result is kept because the same close drives the settlement step further down.
		boolean isPrevDayClosePriceValid = validateNumber(prevDayClosePrice);
		if (isPrevDayClosePriceValid) {
			tradable.setBasePrice(prevDayClosePrice);
		}
		
		if (tradable.isStock()) {
			Stock stock = (Stock)tradable;
			float dayOpenPrice = (float)event.getDayOpenPrice();
			if (validateNumber(dayOpenPrice)) {
				stock.setOpeningPrice(dayOpenPrice);
			}
			float dayClosePrice = (float)event.getDayClosePrice();
			if (validateNumber(dayClosePrice)) {
				stock.setClosingPrice(dayClosePrice);
			}
			
			if (isPrevDayClosePriceValid) {
				// Only a stock that underlies a base asset gets a settlement value; a null lookup
				// skips the step.
				BaseAsset baseAsset = BaseAssetUtils.getStockBaseAssetByUnderlying(stock.getId());
				if (baseAsset != null) {
					SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
					// On first use a model is created and stored in the shared
					// SettlementProperties, so later summaries for the same base asset update that
					// one object.
					if (settlementMarketModel == null) {
						settlementMarketModel = new SettlementMarketModel(baseAsset);
						SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);
					}
					settlementMarketModel.setSettlementMarket(prevDayClosePrice);
				}
			}
		}
		
		float dayHighPrice = (float)event.getDayHighPrice();
		if (validateNumber(dayHighPrice)) {
			tradable.setHighDailyPrice(dayHighPrice);
		}
		float dayLowPrice = (float)event.getDayLowPrice();
		if (validateNumber(dayLowPrice)) {
			tradable.setLowDailyPrice(dayLowPrice);
		}
		
	}
}
