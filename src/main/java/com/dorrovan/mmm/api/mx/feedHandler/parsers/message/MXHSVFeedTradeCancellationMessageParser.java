/*
 * Base for trade cancellation messages. It finds the tradable by the subclass's symbol, checks
 * that its extension accepts the current message, and subtracts the cancelled contracts from its
 * volume.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

abstract public class MXHSVFeedTradeCancellationMessageParser extends MXHSVFeedEventMessageParser<Tradable, Object> {

	protected MXHSVFeedTradeCancellationMessageParser(MessageField[] staticFields, MessageField[] dynamicFields) {
		super(staticFields, dynamicFields);
	}
	
	@Override
	public Tradable processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {		
		final Tradable tradable = feedHandler.getMarketsManager().getTradable(getSymbol(message));
		// An unknown symbol or a rejected message returns null without changing volume.
		if (tradable == null || !((MXHSVTradableExt)tradable.ext).receiveMessage(currentMessage))
			return null;
		final int cancelledContracts = MXHSVParsingUtils.getVolume((String)getStaticField(message, "Volume"));
		// The cancelled amount is subtracted from the running volume, so 120 traded minus 20
		// cancelled leaves 100, and there is no floor at zero.
		tradable.setVolume(tradable.getVolume() - cancelledContracts);	
		return tradable;
	}
	
	abstract protected String getSymbol(String message);
}
