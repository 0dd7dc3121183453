package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FV1MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util.K300TradingSystem;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Trading Phase Message
 * 
 * Protocol: G2DF5
 * 
 * Message Information
 * Message Type *      Binary 1     1 Live = fc (0x66 0x63)
 * Total Message Length*  Binary 2     4 for phase change and Price List 
 *                                       Update Available
 *                                       Trading Session = 5 
 *                                       Order Matching System = 7 
 * 
 *  #   Field             Type   Offset Length    Remarks
 * 1   Trading System*    Binary 5      2  K300TradingSystem
 * 2   Appendix mode*     String 7      1  (meaning in remark)     
 * </pre>
 */
public class FCMsgParser extends FV1MsgParser {

	private final static Logger log = Logger.getLogger(FCMsgParser.class);

	private final transient TradingPhaseChangeListeners listeners;

	public FCMsgParser(final int msgLength,
			final TradableRegistryImpl[] marketMappingTypes,
			final TradableType[] tradableTypeMappingTypes,
			final TradingPhaseChangeListeners listeners) {
		super(msgLength, marketMappingTypes, tradableTypeMappingTypes,
				ParserType.MarketTradingPhase);
		this.listeners = listeners;
	}

	@Override
	protected void parseMsg(final TradableRegistry market,
			final TradableType tradableType) {
		// Byte 1 holds the phase and byte 0 the trading system.
		final TradingPhase newTradingPhase = TradingPhase.translate(msgBA[1]);
		final K300TradingSystem tradingSystem = K300TradingSystem
				.translate(msgBA[0]);
		// The log line is skipped for an unknown trading system; the phase is still applied.
		if (tradingSystem != null) {
			log.info("Received trading phase " + newTradingPhase.name()
					+ " for trading system " + tradingSystem.name());
		}
		// Only option tradables get the new phase and a per-tradable notification.
		if (market != null) {
			for (Tradable tradable : (Collection<Tradable>) market.getAllTradables()) {
				if (tradable.isOption()) {
					tradable.setTradingPhase(newTradingPhase);
					listeners.tradingPhaseChanged(tradable);
				}
			}
		}
		// The market-level notification is sent even when market is null.
		listeners.tradingPhaseChanged(market, newTradingPhase, tradableType);
	}
}
