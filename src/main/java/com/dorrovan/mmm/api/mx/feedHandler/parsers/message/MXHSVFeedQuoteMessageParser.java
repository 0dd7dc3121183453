/*
 * Base for quote parsers: it finds the tradable for the message symbol, applies the status marker
 * as a trading phase, and overwrites bid and ask price and size from the fixed fields. Subclasses
 * supply the layout and getSymbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class MXHSVFeedQuoteMessageParser extends MXHSVFeedEventMessageParser<Tradable, Object> {

	protected MXHSVFeedQuoteMessageParser(MessageField[] staticFields, MessageField[] dynamicFields) {
		super(staticFields, dynamicFields);
	}

	@Override
	public Tradable processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {

		Tradable tradable = feedHandler.getMarketsManager().getTradable(getSymbol(message));
		
		// Returns null without any update when the symbol is unknown or when the extension's
		// receiveMessage declines the current message.
		if (tradable == null || !((MXHSVTradableExt)tradable.ext).receiveMessage(currentMessage)) {
			return null;
		}

		TradingPhase tradingPhase = MXHSVParsingUtils.getTradingPhase((Character) getStaticField(message, "Status Marker"));
		
		// A status marker that maps to no phase leaves the phase as it is; the current trading
		// status is passed back unchanged.
		if (tradingPhase != null) {
			setTradingPhase(tradable, tradingPhase, tradable.getTradingStatus());
		}

		// Prices are narrowed to float by floatValue.
		tradable.setBid(getSignedPrice(message, "Bid Price").floatValue());
		tradable.setBidAmount(MXHSVParsingUtils.getVolume((String) getStaticField(message, "Bid Size")));
		tradable.setAsk(getSignedPrice(message, "Ask Price").floatValue());
		tradable.setAskAmount(MXHSVParsingUtils.getVolume((String) getStaticField(message, "Ask Size")));

		return tradable;
	}
	
	protected abstract String getSymbol(String message);

}
