/*
 * Option summary parser that falls back to the contract stored by the instrument key parser when
 * no live tradable is found. It first runs the shared summary processing. If that yields null, it
 * looks up the contract by the option symbol and records only the last price on it. The caller
 * therefore receives a Tradable, a Contract or null.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedOptionSummaryMessageParser extends MXHSVFeedSummaryMessageParser {
	
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry month"),
		new MessageField(1, 'A', "Filler"),															
		new MessageField(7, 'N', "Strike Price"),
		new MessageField(1, 'X', "Strike Price Fraction Indicator"),		
		new MessageField(2, 'N', "Expiry Year"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(6, 'X', "Bid Price"),
		new MessageField(1, 'X', "Bid Price Fraction Indicator"),
		new MessageField(5, 'X', "Bid Size"),
		new MessageField(6, 'X', "Ask Price"),
		new MessageField(1, 'X', "Ask Price Fraction Indicator"),
		new MessageField(5, 'X', "Ask Size"),
		new MessageField(6, 'N', "Last Price"),
		new MessageField(1, 'X', "Last Price Fraction Indicator"),
		new MessageField(7, 'N', "Open Interest"),
		new MessageField(1, 'X', "Tick"),
		new MessageField(8, 'N', "Volume"),
		new MessageField(1, 'A', "Change Sign"),
		new MessageField(6, 'N', "Net Change"),
		new MessageField(1, 'X', "Net Change Fraction Indicator"),
		new MessageField(6, 'N', "Open Price"),
		new MessageField(1, 'X', "Open Price Fraction Indicator"),
		new MessageField(6, 'N', "High Price"),
		new MessageField(1, 'X', "High Price Fraction Indicator"),
		new MessageField(6, 'N', "Low Price"),
		new MessageField(1, 'X', "Low Price Fraction Indicator"),
		new MessageField(2, 'A', "Option Marker"),
		new MessageField(10, 'X', "Underlying Symbol Root")
	};
	
	static MessageField[] dynamicFields = new MessageField[0];


	public MXHSVFeedOptionSummaryMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	public Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		// A non-null result means the superclass handled the live tradable, and the stored
		// contract is left untouched.
		Tradable option = (Tradable) super.processFixedPart(feedHandler, message, seqNum, barakTimeStamp);
		if (option != null) {
			return option;
		}
		
		// No live tradable yet: update the contract known from the instrument key message
		Contract contract = MXHSVFeedOptionInstrumentKeyMessageParser.getContract(getSymbol(message));
		if (contract == null) {
			return null;
		}
		// Only the last price is copied; bid, ask, volume and the other summary fields are not
		// applied to the contract.
		contract.lastDealPrice = getPrice(message, "Last Price");
		return contract;
	}

	@Override
	protected String getSymbol(String message) {
		return getOptionSymbol(message);
	}

}
