/*
 * Parses a strategy group status message, turns its one-character status into a trading phase and
 * status, and applies them to each strategy recorded under that group symbol. Group membership
 * comes from the static map filled by MXHSVFeedStrategyInstrumentKeyMessageParser, so only
 * strategies whose instrument key messages were parsed earlier are reached.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedStrategyGroupStatusMessageParser extends MXHSVFeedEventMessageParser<TradingPhase, Object> {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(2, 'X', "Group Instrument"),
		new MessageField(1, 'A', "Group Status"),	
	};
	static MessageField[] dynamicFields = {
	}; 

	public MXHSVFeedStrategyGroupStatusMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	public TradingPhase processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {		
		String groupSymbol = (String)getStaticField(message, "Group Instrument");
		TradingPhase phase = MXHSVParsingUtils.getTradingPhase((Character)getStaticField(message, "Group Status"));
		// An unrecognised status gives no phase, so the message is dropped before any tradable is
		// touched.
		if (phase == null) return null;
		TradingStatus status = MXHSVParsingUtils.getTradingStatus(phase);
		// An unknown group yields an empty collection, so the loop simply does nothing.
		for (String symbol : MXHSVFeedStrategyInstrumentKeyMessageParser.getInstrumentsByGroup(groupSymbol))
			setTradingPhase(feedHandler.getMarketsManager().getTradable(symbol), phase, status, seqNum);
		return phase;
	}
	
	private void setTradingPhase(Tradable tradable, TradingPhase phase, TradingStatus status, int seqNum) {
		// With a snapshot, the phase is applied only if seqNum is newer than the last assimilated
		// message, so a message with seqNum 50 after message 60 is ignored; without a snapshot,
		// the phase and seqNum are parked on the extension.
		if (tradable != null)
			if (((MXHSVTradableExt)tradable.ext).receivedSnapshot()) 
				{if (((MXHSVTradableExt)tradable.ext).getLastAssimilatedMessage() < seqNum) setTradingPhase(tradable, phase, status);} 
			else
				((MXHSVTradableExt)tradable.ext).setOnSnapshotPhase(phase, seqNum);
	}
}
