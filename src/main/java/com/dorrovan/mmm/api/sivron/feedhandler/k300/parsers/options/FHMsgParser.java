package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;

import javolution.text.TypeFormat;

/**
 * <pre>
 * Trade Summary Message
 * 
 * Protocol: G2DF5
 * 
 * Message Information
 * 
 *  #  Field            Type   Offset Length Remarks
 * 1   Contract Code*   String 1-8    8       
 * 2   Last Price *     String 9-15   7      dddddvv (dddddd = point return 
 *                                             value vv = cent)
 * 3   Turn Over*       String 16-28  13
 *                            9.4 Message (Kernel selects messages to send 
 *                                         depending on number of decimal places) 
 * 4   Sequence         String 29-37  9   0-999999999
 * 5   Last Volume*     String 29-37  9   0-9999999999(Adjust from 7-10)
 * 6   Volume*          String 38-46  9   0-9999999999   (Adjust from 7-10)  
 * 7   Seperator*       String 56     1
 * 8   Trade No*        String 56-61  6
 * 9   Instrument Decimal* String      1   (used tag for decimal places, 0-9)  
 * 10  Product Group + Month*  String  5  (Contract code)  
 * </pre>
 */
public class FHMsgParser extends FVMsgParser {

	private final transient TickerChangeListeners listeners;

	public FHMsgParser(final int msgLength,
			final TickerChangeListeners listeners,
			final TradableRegistryImpl[] marketTypeMappings) {
		super(msgLength, marketTypeMappings, ParserType.TickerChanged);
		this.listeners = listeners;
	}

	@Override
	protected void parseMsg(final TradableRegistry market) {
		final String idStr = extractId(msgBA, 1, 8);
		// The id is assumed to belong to a StockOption; unknown ids produce no ticker.
		final StockOption stockOption = (StockOption) market.getById(idStr);
		if (stockOption != null) {
			final String valueStr = new String(msgBA, 9, 7).trim();
			// Price is kept as a raw integer, for example "0012345" gives 12345; blanks give 0.
			final int value = (((valueStr.length()) == 0) ? 0
					: TypeFormat.parseInt(valueStr));

			// The following contains Last Volume
			final String TradeUnitStr = new String(msgBA, 29, 9).trim();
			final int TradeUnit = (((TradeUnitStr.length()) == 0) ? 0
					: TypeFormat.parseInt(TradeUnitStr));

			// The following contains Volume
			final String VolumeStr = new String(msgBA, 38, 9).trim();
			long Volume = (((VolumeStr.length()) == 0) ? 0
					: TypeFormat.parseInt(VolumeStr));

			// A '1' flag means the volume is given in thousands
			if ((char)msgBA[64] == '1')
			{
				// For example 2500 with the flag set becomes 2500000.
				Volume *= 1000;
			}

			// The price is recorded against the phase current at the time of the trade.
			stockOption.setLastDealPrice(stockOption.getTradingPhase(), value);
			stockOption.setLastDealVolume(TradeUnit);
			stockOption.setVolume(Volume);

			// The following contains Trade No.
			final String TradeNoStr = new String(msgBA, 56, 6).trim();
			final int TradeNo = (((TradeNoStr.length()) == 0) ? 0
					: TypeFormat.parseInt(TradeNoStr));
			
			// The ticker is stamped with market time, not local receive time.
			final Ticker ticker = new Ticker(TradeNo ,
					stockOption,value, TradeUnit,		
					MarketTimeManager.instance.getMarketTime());

			listeners.tickerChanged(ticker);			
		}
	}
}
