/*
 * Parses a fixed-width high/low record held in msgBA: the id field picks a tradable from the given
 * registry, and the two 7-byte price fields after it become that tradable's daily high and low. An
 * id that is not in the registry changes nothing.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class VIMsgParser extends FVMsgParser {
	static private final Logger log = Logger.getLogger(VIMsgParser.class);

	public VIMsgParser(int msgLength,TradableRegistryImpl[] marketMappings) {
		super(msgLength,marketMappings,ParserType.HighLow);
	}

	@Override
	protected 
	void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 1,8);
		Tradable tradable = market.getById(idStr);
		if (tradable == null) {
			return;
		}

		// Bytes 9–15 hold the high and bytes 16–22 the low. A field of only spaces trims to empty
		// and is stored as 0 instead of being parsed.
		String highDailyStr = new String(msgBA,9,7).trim();
		float highDaily = (highDailyStr.length() == 0) ? 0 : TypeFormat.parseFloat(highDailyStr) ;

		String lowDailyStr = new String(msgBA,16,7).trim();
		float lowDaily  = (lowDailyStr.length() == 0) ? 0 : TypeFormat.parseFloat(lowDailyStr) ;

		// Both setters run only after both fields have parsed, so a bad low value leaves the high
		// untouched too.
		tradable.setHighDailyPrice(highDaily);
		tradable.setLowDailyPrice(lowDaily);
	}
}
