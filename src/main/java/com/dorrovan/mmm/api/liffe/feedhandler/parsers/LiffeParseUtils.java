/*
 * Static helpers that read symbols and contract types from FAST messages and turn integer prices
 * into floats.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;
import com.dorrovan.mmm.modules.utils.Stuff;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class LiffeParseUtils {

	private static final Logger log = Logger.getLogger(LiffeParseUtils.class);

	public static String getSymbol(Message message) {
		
		// The int is turned into text, so a missing index reads as "0" and triggers the fallback.
		String symbol = ""+message.getInt("SymbolIndex");

		// no symbol index, take the security id instead
		if ("0".equals(symbol)) {

			if (!message.getTemplate().hasField("SecurityIdSubMsg")) {
				symbol = message.getString("SecurityID");
			} else {
				SequenceValue securityIds = message.getSequence("SecurityIdSubMsg");
				// If the sub-message sequence is empty, the symbol stays "0".
				if (0< securityIds.getLength()) {
					
					symbol = securityIds.get(0).getString("SecurityID");
				}
			}
		}
		
		return symbol;
	}
	
	public static String getSymbol(GroupValue value, boolean leg) {
		
		// Legs read LegSymbolIndex and fall back to the first LegSecurityID. Non-leg values read
		// SecurityID directly.
		String symbol = leg ? ""+value.getInt("LegSymbolIndex") : ""+value.getInt("SymbolIndex");

		// no symbol index, take the security id instead
		if ("0".equals(symbol)) {

			if (!leg) {
				symbol = value.getString("SecurityID");				
			} else {
				
				SequenceValue securityIds = value.getSequence("SecurityIdLegSubMsg");
				if (0 < securityIds.getLength()) {
					
					symbol = securityIds.get(0).getString("LegSecurityID");
				}
			}
		}
		
		return symbol;
	}
	
	public static TradableType getTradableType(Message message) {
		
		// "I" returns null without logging, while any unrecognised code logs an error and also
		// returns null.
		String securityType = message.getString("ContractType");
		if (securityType.equals("F")) {
			return TradableType.future;
		} else if (securityType.equals("O")) {
			return TradableType.option;
		} else if (securityType.equals("S")) {
			return TradableType.stock;
		} else if (securityType.equals("I")) {
			return null;		
		} else {
			log.error("Unknown tradable type, securityType=" + securityType);
			return null;
		}
	}
	
	/**
	 * The price is an integer tick count scaled by the base asset's Liffe step, using the options
	 * step for options and the futures step otherwise. Example: 250 ticks at step 0.5 give 125.0
	 * before it goes to Stuff.removeFloatBullshit.
	 */
	public static float getPrice(Tradable tradable, int price) {
		LiffeBaseAssetExt liffeBassetExt =
				(LiffeBaseAssetExt) Tradable.getBaseAssetByTradable(tradable).getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Liffe);
		float liffeStep = tradable.isOption() ?
			liffeBassetExt.optionsExt.liffeStep
			: liffeBassetExt.futuresExt.liffeStep;

		return Stuff.removeFloatBullshit(price * liffeStep, liffeStep);
	}
	
	/**
	 * Example: base 12345 with scale 2 gives 123.45, and scale 0 returns the base unchanged.
	 */
	public static float getFloat(int base, int scaleCode) {
		return (float) (base / Math.pow(10, scaleCode));
	}
}
