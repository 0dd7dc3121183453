package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;

/**
 * <pre>
 * Market Information Message
 * 
 * Protocol: G2DF5
 * 
 * Message Information
 * Message Type * Binary 1 1 Live = fd (0x66 0x64)
 * Message Length * String 6 1 48 byte to 512 byte
 * Total Instruments * Binary 13 2
 * 
 *  #   Field             Type   Offset Length    Remarks
 * 1   Contract Code *    String 1-8    8   
 * 2   Message Sequence   String 9-12   4   1 - 10000
 * 3   Trading Phase *    String 13     1   (meaning in remark)     
 * 4   Trading Status *   String 14     1   0 - 3
 * </pre>
 */
public class FDMsgParser extends FVMsgParser {

	private final transient TradingPhaseChangeListeners listeners;

	public FDMsgParser(final int msgLength,
			final TradableRegistryImpl[] marketMappingTypes,
			final TradingPhaseChangeListeners listeners) {
		super(msgLength, marketMappingTypes, ParserType.TradableTradingPhase);
		this.listeners = listeners;
	}

	@Override
	protected void parseMsg(final TradableRegistry market) {
		final String idStr = extractId(msgBA, 1, 8);
		
		// The id is assumed to belong to a StockOption; unknown ids are ignored.
		final StockOption option = (StockOption) market.getById(idStr);
		if (option != null) {
			// Phase is at byte 13 and status at byte 14, right after the contract code and
			// sequence.
			final TradingPhase newTradingPhase = TradingPhase.translate(msgBA[13]);
			final TradingStatus tradingStatus = TradingStatus.translate(msgBA[14]);
			option.setTradingPhase(newTradingPhase);
			option.setTradingStatus(tradingStatus);
			listeners.tradingPhaseChanged(option);
		}
	}
}
