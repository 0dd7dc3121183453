/*
 * Builds a Contract from each instrument-key record for an option on a future and stores it in a
 * class-wide map under its feed symbol, so that other parsers can fetch it later through
 * getContract. processFixedPart first maps the root symbol to a base asset, then works out the
 * month, year, expiry date and days to expiry. It drops any contract whose days to expiry fail
 * OptionFixDataFilter, then fills in the strike and an extension that holds the external code and
 * a built description. It returns true only when a contract was stored; a missing base asset or an
 * illegal day count gives false and stores nothing.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetDecorator;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetExtension;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Boolean type argument matches the Boolean that processFixedPart returns.
 */
public class MXHSVFeedFutureOptionInstrumentKeyMessageParser extends MXHSVFeedInstrumentKeyMessageParser<Boolean, Object> {

    public MXHSVFeedFutureOptionInstrumentKeyMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Entries are in record order, and the trailing numbers count them from zero. processFixedPart
     * reads fields by the names given here, such as "Root Symbol" and "External Code", so renaming
     * an entry breaks its lookup.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'A', "Root Symbol"),//1
            new MessageField(1, 'A', "Contract Month Code"),//2
            new MessageField(1, 'X', "Expiry Year"),//3
            new MessageField(1, 'A', "Call Put"),//4
            new MessageField(7, 'N', "Strike Price"),//5
            new MessageField(1, 'X', "Strike Price Fraction Indicator"),//6
            new MessageField(2, 'X', "Expiry Day"),//7
            new MessageField(3, 'X', "Strike Price Currency"),//8
            new MessageField(6, 'N', "Max Contract per Order"),
            new MessageField(6, 'N', "Min Contract per Order"),
            new MessageField(6, 'N', "Max Threshold Price"),//11
            new MessageField(1, 'X', "Max Threshold Price Fraction Indicator"),
            new MessageField(6, 'N', "Min Threshold Price"),
            new MessageField(1, 'X', "Min Threshold Price Fraction Indicator"),
            new MessageField(6, 'X', "Tick Increment"),
            new MessageField(1, 'X', "Tick Increment Fraction Indicator"),//16
            //Market Details:
            new MessageField(2, 'X', "Market Flow Indicator"),//17
            new MessageField(2, 'X', "Group Instrument Symbol"),//18
            new MessageField(4, 'X', "Instrument"),//19
            new MessageField(30, 'X', "External Code"),//20
            new MessageField(8, 'N', "Contract Size"),
            new MessageField(6, 'N', "Tick Value"),
            new MessageField(1, 'X', "Tick Value Fraction Indicator"),
            new MessageField(3, 'A', "Currency"),
    };

    /**
     * Empty, so every value this parser reads comes from the static part.
     */
    static MessageField[] dynamicFields = {
            // Dynamic part of message
    };

    /**
     * Static, so all instances and the summary parser share it through getContract. A later record
     * with the same symbol replaces the earlier contract.
     */
    private static Map<String, Contract> contractMap = new HashMap<String, Contract>();
    /**
     * Per instance and used only for deduplication: add returns false for a symbol already seen,
     * so each unknown root symbol is warned about once.
     */
    private Set<String> symbolsNotFound = new HashSet<String>();
    @Override
    public Boolean processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
        String rootSymbol = (String)getStaticField(message, "Root Symbol");
        BaseAsset baseAsset = MXBaseAssetDecorator.mxOptionMapping.get(rootSymbol);
        // Without a base asset the contract cannot be built, so the record is skipped and nothing
        // is stored.
        if (baseAsset == null) {
            if (symbolsNotFound.add(rootSymbol)) {
                log.warn("Did not find base asset for options with root symbol " + rootSymbol);
            }
            return false;
        }
        Character monthCode = (Character)getStaticField(message, "Contract Month Code");
        Month month = MXHSVParsingUtils.getFutureMonth(monthCode);

        String hsvfSymbol = getFutureOptionSymbol(message);

        // Only 'C' gives a Call; any other character, including a blank, gives a Put.
        ContractType contractType = getStaticField(message, "Call Put").equals('C') ? ContractType.Call : ContractType.Put;
        Contract contract = new Contract(hsvfSymbol, baseAsset.getExchange(),baseAsset, contractType);
        contract.month = month.name();
        // The feed gives the expiry year as one character, taken in the decade of the market time.
        contract.year = MXHSVParsingUtils.getYear(getStaticField(message, "Expiry Year"));
        // The joined parts must read as yyyyMMdd; for example, year 2024, month 03 and day 15 give
        // 20240315.
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", contract.year+month.jpMonthIndex+getStaticField(message, "Expiry Day"));
        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        // Today is the market time set to midnight, so the day count does not change with the time
        // of day.
        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
        // For example, an expiry 10 days ahead with daysToSubtract 1 gives daysToExpiry 9.
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())-daysToSubtract);

        // The check runs before the contract is stored, so a rejected contract never reaches
        // contractMap.
        if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
            log.error("baseAsset=" + baseAsset + ", month=" + month + ", year=" + contract.year + ", expiryDate=" + contract.expiryDate + " - Days to exp illegal" + ", contract.daysToExpiry=" + contract.daysToExpiry + ", daysToSubtract=" + daysToSubtract);
            return false;
        }
        // New contracts start as closed and not traded.
        contract.tradingPhase = TradingPhase.Closed;
        contract.tradingStatus = TradingStatus.NotTraded;
        contract.strike = Stuff.removeFloatBullshit(getPrice(message,"Strike Price"), 0.005f);

        // The extension carries the external code, the feed symbol and the description built
        // below.
        MXHSVTradableExt ext = new MXHSVTradableExt((String)getStaticField(message, "External Code"));
        ext.hsvfSymbol = hsvfSymbol;
        ext.securityDesc = getOptionDescription(contract);
        contract.extension = ext;

        // The map is written only after every check has passed.
        contractMap.put(hsvfSymbol, contract);

        return true;
    }

    /**
     * Returns null for a symbol that no instrument-key record has stored yet.
     */
    public static Contract getContract(String symbol) {
        return contractMap.get(symbol);
    }

    /**
     * Builds the base asset's option symbol, then "OPT", then year, month index and expiry day,
     * then C or P followed by the strike. The casts assume the base asset is a TABaseAsset whose
     * tmxExt is an MXBaseAssetExtension; any other type throws ClassCastException.
     */
    private String getOptionDescription(Contract contract) {
        // getDate returns the day of the month as an int, so the 5th is written as 5, not 05.
        String expDate = contract.year + Month.fromString(contract.month).jpMonthIndex + contract.expiryDate.getDate();
        String type = (ContractType.Call.equals(contract.contractType)?"C":"P")+contract.strike;

        String optionSymbol = ((MXBaseAssetExtension)((TABaseAsset)contract.baseAsset).tmxExt).getOptionSymbol();
        return optionSymbol+"OPT"+expDate+type;
    }

}
