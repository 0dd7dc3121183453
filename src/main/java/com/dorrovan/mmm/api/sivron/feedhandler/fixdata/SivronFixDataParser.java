/*
 * Turns fixed-width fix-data lines into market objects. parseFixData first inflates the tradable
 * groups, adding extra index members from per-index files. It then reads the flag at column 280 of
 * each line: derivative lines become option Contracts for each mapped base asset and are collected
 * in an OptionFixDataManager, and other lines become stock or bond Tradables. After the last line,
 * the collected contracts are processed and the index weights are initialized against the stock
 * market. Every line must be at least 281 characters long.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.fixdata;

import com.dalrolio.capital.model.entity.BondTradableIdentifier;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.ParseUtil;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetsDecorator;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SivronFixDataParser {

    private static final Logger log = Logger.getLogger(SivronFixDataParser.class);

    public static void parseFixData(List <String> bufferList, MarketsManager marketsManager, IndexesAndWeights indicesAndWeights,
    		Map<String , SivronSecFixData> fixDataMap) {
        // Runs before any line is parsed, so the groups are inflated from the index weights,
        // including the zero-weight additions, when isQualified checks stocks below.
        inflateTradableGroups(marketsManager,indicesAndWeights);
        OptionFixDataManager fixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
        for (String buffer : bufferList) {
            parseFixDataSingleLine(marketsManager, fixDataManager, buffer, fixDataMap);
        }
        // Contracts are only gathered in the loop, and this call handles them all together once
        // every line has been read.
        fixDataManager.processCollectedFixData();
        indicesAndWeights.initialize(marketsManager.getStockMarket());
    }

    public static void parseFixDataSingleLine(MarketsManager marketsManager, OptionFixDataManager fixDataManager, String buffer,
    		Map<String , SivronSecFixData> fixDataMap) {

        // On a line shorter than 281 characters this throws StringIndexOutOfBoundsException, which
        // ends the whole parseFixData loop.
        boolean isDerivative = buffer.charAt(280) == '1';
        // Going through Integer drops leading zeros, for example "00001234" becomes "1234". A
        // non-numeric field throws NumberFormatException.
        String securityId = (new Integer(buffer.substring(0, 8))).toString();
        String name = buffer.substring(18, 33);

        if (isDerivative) {
        	Integer sivronSecondaryId = Integer.valueOf(buffer.substring(19, 21).trim());
    		List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySecondarySivronId(sivronSecondaryId);
    		// A derivative whose secondary id maps to no base assets is dropped without logging.
    		if (baseAssets == null) {
    			return;
    		}

    		// Each base asset gets its own Contract, and every one of them shares this line's
    		// securityId.
    		for (BaseAsset baseAsset : baseAssets) {
    	    	Contract contract = parseOptionFixData(baseAsset, buffer, securityId, fixDataMap);
    	    	if (contract != null) {
    	    		fixDataManager.addContract(contract);
    	    	}
           }
        }
        else {
            // Every non-derivative tradable is added to the fix data. It is registered in the
            // stock market only when a stock market exists and at least one group qualifies it.
            Tradable tradable = parseStockFixData(buffer, securityId, name);
         	StockMarket stockMarket = marketsManager.getStockMarket();
         	if (stockMarket != null && isQualified(marketsManager, tradable)) {
         		stockMarket.register(tradable.getId(), (Stock)tradable);
         	}
         	marketsManager.addTradableFixData(tradable);
         }
    }


    public static void inflateTradableGroups(MarketsManager marketsManager, IndexesAndWeights indicesAndWeights)
    {
        Iterable <TradableGroup> tradableGroups = marketsManager.getTradableGroups();
        for (TradableGroup tradableGroup : tradableGroups) {
        	// Without a stock market no group is inflated. Only IndexGroups also load the extra
        	// members from the index file.
        	StockMarket stockMarket = marketsManager.getStockMarket();

        	if (stockMarket != null) {
        		if (tradableGroup instanceof IndexGroup) {
        			IndexGroup indexGroup = (IndexGroup) tradableGroup;
        			loadIndexNewStocksFromFile(indexGroup.getBaseAsset(), indicesAndWeights);
        		}
        		tradableGroup.inflate(indicesAndWeights);
        	}
        }
    }

    /**
     * Returns null when the days to expiry fail the filter. Otherwise it returns a Traded contract
     * on the TA exchange built from fixed columns.
     */
    private static Contract parseOptionFixData(BaseAsset baseAsset, String buffer, String securityId,
    		Map<String , SivronSecFixData> fixDataMap) {

    	// basePrice stays 0 if its field is not a valid float, and openPositions stays 0 on any
    	// parse failure.
    	float basePrice = 0;
    	int monthIndex = Integer.valueOf(buffer.substring(35, 37).trim());
    	ExpiryMonth month = ExpiryMonth.translate(monthIndex);
    	// A month index that ExpiryMonth cannot translate gives an empty month string.
    	String monthStr = (month != null) ? month.name() : "";
    	try {
    		basePrice = Float.parseFloat(buffer.substring(94, 103).trim());
    	} catch (NumberFormatException e) {}

        int openPositions = 0;
        try {
			openPositions = (int)ParseUtil.myFloatParse(buffer.substring(104, 113).trim());
		} catch (Exception e) {

		}

    	// For example, the field "0.25000" gives 0.25 × 365 = 91.25, which rounds to 91, and minus
    	// one gives 90. This field is neither trimmed nor guarded, so a bad value throws and ends
    	// the parse.
    	int daysToExpiration = (Math.round(Float.parseFloat(buffer.substring(39, 46)) * 365)) - 1; // years to expiry in the file, converted to days minus one
    	String expiry = buffer.substring(31, 39);
        Date expirationDate = DateUtils.stringToDate("yyyyMMdd", expiry);

        if (!OptionFixDataFilter.isDays2ExpLegal(daysToExpiration)) {
        	return null;
        }

        float strikeInPriceTerms = ParseUtil.myFloatParse(buffer.substring(46, 56).trim());

        // Any character other than 'C' at column 204 is treated as a Put.
        ContractType contractType = (buffer.charAt(204) == 'C') ? ContractType.Call : ContractType.Put;
        float baseAssetMultiplier = Float.valueOf(buffer.substring(218, 226).trim());
        // For stock base assets, a strike of 5000 becomes 50.0 and a multiplier of 1 becomes 100.
        if (baseAsset.getBaseAssetType().isStock()) {
        	strikeInPriceTerms = strikeInPriceTerms / 100;
        	baseAssetMultiplier = baseAssetMultiplier * 100;
        }

        Contract contract = new Contract(securityId, Exchange.TA, baseAsset, contractType);
    	contract.basePrice = basePrice;
    	contract.tradingStatus = TradingStatus.Traded;
    	contract.expiryDate = expirationDate;
    	contract.daysToExpiry = daysToExpiration;
    	contract.month = monthStr;
    	// The year is the first four characters of the yyyyMMdd expiry.
    	contract.year = expiry.substring(0, 4);
    	contract.strike = strikeInPriceTerms;
    	contract.baseAssetMult = baseAssetMultiplier;
        contract.openPositions = openPositions;
        
    	// The period type is set only when the map has an entry with a non-empty periodType. A
    	// non-numeric value makes Integer.parseInt throw.
    	if (fixDataMap != null && fixDataMap.containsKey(securityId)) {
			SivronSecFixData fixData = fixDataMap.get(securityId);

			if (fixData.periodType != null && !fixData.periodType.isEmpty()) {
				contract.periodType = OptionPeriodType.getByIndex(Integer.parseInt(fixData.periodType));
			}

		}

	    return contract;
    }


    private static Tradable parseStockFixData(String buffer, String securityId, String name)
    {
        Tradable tradable;

        String tradingType = buffer.substring(33, 34).trim();
        // A 'B' or 'L' at column 33, in either case, gives a bond. Anything else, including a
        // blank, gives a stock.
        if (tradingType.equalsIgnoreCase("B") || tradingType.equalsIgnoreCase("L")) {
            tradable = TradableFactory.createTradable(new BondTradableIdentifier(securityId, name, TradableType.bond, Exchange.TA));
        } else {
            tradable = TradableFactory.createTradable(new StockTradableIdentifier(securityId, name, TradableType.stock, Exchange.TA));
        }

        tradable.setBasePrice(ParseUtil.myFloatParse(buffer.substring(63, 73).trim()));
        tradable.setMinimumAmount(ParseUtil.myIntParse(buffer.substring(82, 91).trim()));

        // Stores the four classification codes from columns 125 to 135 under fixed keys in the
        // identifier's property map.
        Map<String, String> tradableIDProps = tradable.getTradableIdentifier().getProperties();
        tradableIDProps.put("tradableType", buffer.substring(125, 127).trim());
        tradableIDProps.put("tradableSubType", buffer.substring(127, 129).trim());
        tradableIDProps.put("tradableBranch", buffer.substring(129, 132).trim());
        tradableIDProps.put("tradableSubBranch", buffer.substring(132, 135).trim());

        return tradable;
    }

    /**
     * Returns true for the first group that accepts the tradable, and false when no group accepts
     * it or when there are no groups.
     */
    private static boolean isQualified(MarketsManager marketsManager, Tradable tradable) {
    	Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();
    	for (TradableGroup tradableGroup : tradableGroups) {
    		if (tradableGroup.isQualified(tradable)) {
    			return true;
    		}
    	}

    	return false;
    }

	/**
	 * Reads the file named after the base asset and takes the first comma-separated field of each
	 * line as an id. Ids not yet in the index get weight 0, and ids already present keep their
	 * weight. A missing file is skipped quietly. An IOException is logged, and no lines from that
	 * file are applied.
	 */
	private static void loadIndexNewStocksFromFile(BaseAsset baseAsset, IndexesAndWeights indexesAndWeights) {
		try {
			File file = new File(getIndexFileName(baseAsset));
			if (file.exists()) {
				List <String> list = FileUtils.readLines(file);
				for (String line: list) {
					String[] lineSplit = line.split(",");
					if (lineSplit.length >= 1) {
						String id = lineSplit[0];
						// This needs the index for this base asset to already exist in
						// indexesAndWeights.
						if (!indexesAndWeights.getIndex(baseAsset).getTradableIds().contains(id)) {
							indexesAndWeights.setWeight(baseAsset, id, 0);
						}
					}
				}
			}
		}
		catch (IOException ex) {
			log.error("Error loading index new stocks from file " + getIndexFileName(baseAsset));
		}
	}

	/**
	 * A relative name, so the file is resolved against the process working directory.
	 */
	private static String getIndexFileName(BaseAsset baseAsset) {
		return baseAsset.getName() + ".index";
	}
}
