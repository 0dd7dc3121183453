/*
 * Base for summary messages. It looks up the tradable by the subclass's symbol and, if the
 * tradable's extension accepts the current message, overwrites bid and ask sizes and prices, last
 * price, daily low and high, and volume from the fixed fields. It returns the updated tradable.
 * Open price and net change fields are not applied here.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

abstract public class MXHSVFeedSummaryMessageParser extends MXHSVFeedInstrumentKeyMessageParser<Object, Object> {

	protected MXHSVFeedSummaryMessageParser(MessageField[] staticFields, MessageField[] dynamicFields) {
		super(staticFields, dynamicFields);
	}
	
	@Override
	protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {		
		Tradable tradable = feedHandler.getMarketsManager().getTradable(getSymbol(message));
		
		// Returns null for an unknown symbol or when receiveMessage rejects the inherited
		// currentMessage, leaving the tradable untouched.
		if (tradable == null || !((MXHSVTradableExt)tradable.ext).receiveMessage(currentMessage))
			return null;

		tradable.setBidAmount(MXHSVParsingUtils.getVolume((String)getStaticField(message, "Bid Size")));
		tradable.setBid(getSignedPrice(message, "Bid Price"));
		tradable.setAskAmount(MXHSVParsingUtils.getVolume((String)getStaticField(message, "Ask Size")));
		tradable.setAsk(getSignedPrice(message, "Ask Price"));
		tradable.setLastDealPrice(getSignedPrice(message, "Last Price"));
		tradable.setLowDailyPrice(getSignedPrice(message, "Low Price"));
		tradable.setHighDailyPrice(getSignedPrice(message, "High Price"));
		tradable.setVolume(MXHSVParsingUtils.getVolume((String)getStaticField(message, "Volume")));
		return tradable;
	}
	
	/**
	 * Each subclass decides how the symbol is read, including whether it is trimmed.
	 */
	abstract protected String getSymbol(String message);
}
