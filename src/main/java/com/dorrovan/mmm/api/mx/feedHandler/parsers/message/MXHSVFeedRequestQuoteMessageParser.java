/*
 * Base for request-for-quote parsers: it returns the tradable for the message symbol without
 * changing it, or null if the symbol is unknown.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class MXHSVFeedRequestQuoteMessageParser extends MXHSVFeedEventMessageParser<Tradable, Object> {

	protected MXHSVFeedRequestQuoteMessageParser(MessageField[] staticFields, MessageField[] dynamicFields) {
		super(staticFields, dynamicFields);
	}

	@Override
	public Tradable processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {

		Tradable tradable = feedHandler.getMarketsManager().getTradable(getSymbol(message));
		
		if (tradable == null) {
			return null;
		}

		// The requested size is parsed but not used
		MXHSVParsingUtils.getVolume((String) getStaticField(message, "Requested Size"));

		return tradable;
	}
	
	/**
	 * Subclasses build the key used for the markets manager lookup.
	 */
	protected abstract String getSymbol(String message);

}
