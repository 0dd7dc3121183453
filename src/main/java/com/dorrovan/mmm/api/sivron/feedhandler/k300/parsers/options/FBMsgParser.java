package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata.K300OptionFixDataManager;
import com.dorrovan.mmm.utils.ExpiryMonth;

import java.util.Date;

import javolution.text.TypeFormat;

/**
 * <pre>
 * Option Definition Message
 * 
 * Protocol: G2CF5
 * #   Field                    Type    Offset Length Remarks
 * 1   Contract Code *          String  1-8     8
 * 2   Message Sequence Nmb *   String   9-12     4     
 * 3 Last Date * String 13-17 5 “ddmmy” (Last Monit Date for Option)
 * 4 Product Group + Month * String 18-22 5 Identity group and period 
 * for SPR. For example “TOF06”
 * 5 12 Month Average Range * String 23-27 5
 * 6 Call Strike Price * String 28-37 10 “0-9999999999” (Call Strike Price Code)
 * 7 Put Strike Price * String 38-44 7 “0-9999999” (Put Strike Price Code)
 * 8 Trading Band Tick * String 45-54 10 Put Strike Price Code
 * Range : “0-9999999999” (Trading Band Tick in point return
 * value/ 1 x 10power-11)
 * 9 Status * String 55 1 0 - 3 (Trading Phase)
 * 10 Expire Date * String 56 10 “dd/mm/yyyy” (Expire Date)
 * 11 Contract Month * String 66 2 1 - 12 (1 = Jan and 12 = Dec)
 * 12 Strike Price * String 68-76 9 0 - 999999999 (Strike Price x 100)
 * 13 Contract Size * String 77-83 7 0 - 9999999 (Contract Size x 100)
 * </pre>
 */
public class FBMsgParser extends FVMsgParser {

	private final transient K300OptionFixDataManager fixDataManager;

	public FBMsgParser(final int msgLength,
			final TradableRegistryImpl[] marketMappingTypes,
			final K300OptionFixDataManager fixDataManager) {
		super(msgLength, marketMappingTypes, ParserType.FixData);
		this.fixDataManager = fixDataManager;
	}

	/**
	 * Completes a contract registered earlier from an FA message, matched by contract code.
	 */
	@Override
	protected void parseMsg(final TradableRegistry market) {
		final String idStr = extractId(msgBA, 1, 8);
		// Bytes 38..44 are read as the base price; blanks give 0.
		final String basePriceStr = new String(msgBA, 38, 7).trim();
		final float basePrice = ((basePriceStr.length() == 0) ? 0
				: TypeFormat.parseFloat(basePriceStr));
		// Byte 46 is the trading status; the expiry text follows at 47..56.
		final TradingStatus tradingStatus = TradingStatus.translate(msgBA[46]);
		final Date expiryDate = DateUtils.stringToDate("dd/MM/yyyy",
				new String(msgBA, 47, 10).trim());
		
		// Month digits of the "dd/MM/yyyy" expiry date
		final int contractMonthInt = TypeFormat.parseInt(new String(msgBA, 50, 2));
		final ExpiryMonth expiryMonth = ExpiryMonth.translate(contractMonthInt);
		
		// An unknown month becomes an empty string rather than null.
		final String monthStr = ( (expiryMonth != null) ? expiryMonth.name() : "");
		final String strikeStr = new String(msgBA, 57, 9).trim();
		final float strike = ((strikeStr.length() == 0) ? 0 : TypeFormat
				.parseFloat(strikeStr));
		
		final String baseAssetMultStr = new String(msgBA, 66, 7).trim();
		// Unlike price and strike, an empty contract size is not defaulted and fails to parse.
		final float baseAssetMult = TypeFormat.parseFloat(baseAssetMultStr);
		fixDataManager.completeFAContract(idStr, basePrice, tradingStatus,
				expiryDate, monthStr, strike, baseAssetMult);
	}

}
