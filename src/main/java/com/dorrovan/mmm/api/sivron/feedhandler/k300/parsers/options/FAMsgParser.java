package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetsDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata.K300OptionFixDataManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

import java.util.List;

import javolution.text.TypeFormat;

/**
 * <pre>
 * Futures and Options Definition Message
 * Protocol: G2DF5
 * #   Field               Type   Offset Length Remarks
 * 1   Message Type *      Binary 5      1 fa (0x66 0x61)
 * 2   Total Message Length   Binary 6      2
 * 3   Number of Instruments* Binary 8      4
 * 4   Contract Code*      String 12     8     
 * 5   Contract Type*      String 20     1     “1” = Call
 *                                           “2” = Put
 *                                           “3” = Future
 *                                           “4” = Call with American style 
 *                                           “5” = Put with American style 
 *                                           “6” = Future with American style
 * 6   Limit Up/Down*      Binary 21     2     0 - 100
 * 7   Max Lot Size*       Binary 23     4     1 - 65535
 * 8   Min Lot Size*       Binary 27     4     1 - 65535
 * 9   Strq Price Tick*    Binary 31     4     1 - 65535 (in point return
 *                                             value/1000)
 * 10  Premium Tick*       Binary 35     4     1 - 65535 (in point return
 *                                             value/1000)
 * 11  Contract Size*      Binary 39     4     1 - 1000 
 * 12  IB Margin*          Binary 43     8     Position Unit return / 1000
 * 13  IS Margin*          Binary 51     8     Position Unit return / 1000
 * 14  Trading HMN*        String 59     5     for example: IDTQ0.25
 * 15  Premium Unit Type*  String 64     1     “0” = Point value
 *                                             “1” = Index value
 * 16  Trade Start Date*   String 65     6     “ddmmyy”
 * 17  TradeEndDate*       String 71     6     “ddmmyy”
 * 18  Separator*                        77
 * 19  under lying code*   String 78     8
 * 20  under lying Type*   String 86     1     “C” = Cash (index) , “Q” = Equity
 * </pre>
 */
public class FAMsgParser extends FVMsgParser {

	private final transient K300OptionFixDataManager fixDataManager;

	/**
	 * The offset 5 passed to the parent is the only difference from the other definition parsers
	 * built here.
	 */
	public FAMsgParser(final int msgLength,
			final TradableRegistryImpl[] marketMappingTypes,
			final K300OptionFixDataManager fixDataManager) {
		super(msgLength, marketMappingTypes, 5, ParserType.FixData);
		this.fixDataManager = fixDataManager;
	}

	@Override
	protected void parseMsg(final TradableRegistry market) {
		// The 8-byte contract code starts at offset 6, after the type and length fields.
		final String idStr = extractId(msgBA, 6, 8);
		// Byte 71 drives both type and period; any value outside '1'..'6' yields null for both.
		final ContractType contractType = translateContractType(msgBA[71]);
		final OptionPeriodType periodType = translatePeriodType(msgBA[71]);
		// Byte 0x51 is 'Q', an equity underlying; anything else is treated as an index-style
		// market and resolved through the market's own base asset.
		if (msgBA[assetTypeIndex] != (byte) 0x51) { // != 'Q'
			final OptionsMarket optionsMarket = (OptionsMarket) market;
			final BaseAsset baseAsset = optionsMarket.getBaseAsset();
			// Without a base asset no contract is registered for this message.
			if (baseAsset != null) {
				final Contract contract = new Contract(
						idStr,Exchange.TA,baseAsset, contractType);
				contract.periodType = periodType;
				fixDataManager.addFAContract(contract);
			}
		} else {
			// Underlying is looked up by its Sivron id; it may map to several base assets
			final String baseAssetIdStr = new String(msgBA, 78, 8);
			// The 8-character underlying code at offset 78 must be numeric, or the parse fails.
			final int baseAssetId = TypeFormat.parseInt(baseAssetIdStr);
			// One id can map to several base assets, and a separate contract is registered for
			// each; a null list registers none.
			final List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId(baseAssetId);
			if (baseAssets != null) {
				for (BaseAsset baseAsset : baseAssets) {
					if (baseAsset != null) {
						final Contract contract = new Contract(idStr, Exchange.TA, baseAsset,
								contractType);
						contract.periodType = periodType;
						fixDataManager.addFAContract(contract);
					}
				}
			}
		}
	}

	/**
	 * American and European styles collapse to the same contract type; only the period differs.
	 */
	private static ContractType translateContractType(final byte k300Byte) {
		switch (k300Byte) {
		case '1': // CallStyle European
		case '4': // CallStyle American
			return ContractType.Call;
		case '2': // PutStyle European
		case '5': // PutStyle American
			return ContractType.Put;
		case '3': // ContractStyle European
		case '6': // ContractStyle American
			return ContractType.Future;
		default:
			return null;
		}
	}

	/**
	 * European styles map to monthly contracts, American styles to W1.
	 */
	private static OptionPeriodType translatePeriodType(final byte k300Byte) {
		switch (k300Byte) {
		case '1': // CallStyle European
		case '2': // PutStyle European
		case '3': // ContractStyle European
			return OptionPeriodType.Monthly;
		case '4': // CallStyle American
		case '5': // PutStyle American
		case '6': // ContractStyle American
			return OptionPeriodType.W1;
		default:
			return null;
		}
	}
}
