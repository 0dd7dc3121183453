/*
 * Builds futures contracts from a local CSV file. The file's rows are kept only when they are
 * tradable and their underlying maps to a base asset of a future group that the predicate accepts.
 * requestFixData first collects those base assets through fillBaseAssetLists. It then reads the
 * CSV, turns each matching row into a Contract with parseLine, and adds it to a
 * FuturesFixDataManager. Finally it processes the collected data and notifies the listener.
 * requestFixData stores fixResource in a field that parseLine reads, so parseLine depends on
 * requestFixData having run first.
 */
package com.dorrovan.mmm.api.gmex.fixdata;

import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gmex.feedhandler.util.GMEXTradableExtExtractor;
import com.dorrovan.mmm.api.gmex.feedhandler.util.baseasset.GMEXBaseAssetDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileReadCSV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class GMEXFixDataProcessor extends AbstractFixDataProcessor {

    private static final Logger log = Logger.getLogger(GMEXFixDataProcessor.class);
    /**
     * The path is relative to the process working directory, and the file must have a header row.
     */
    private static final String instrumentsPath = "./instrumentdata.csv";

    /**
     * Set on every requestFixData call; parseLine uses it to get the feed handler's time zone.
     */
    private AbstractFixResource fixResource;

    @Override
    public boolean shouldLoadFromExternalSource()
    {
	return true;
    }

    @Override
    public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
	this.fixResource = fixResource;
	Set<BaseAsset> futureBaseAssets = new HashSet<>();
	
	fillBaseAssetLists(fixResource, tradableGroupPredicate, futureBaseAssets);
		
	FuturesFixDataManager futuresFixDataManager = new FuturesFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
	
	// Every row is read into memory; row 0 is the header, which is removed before the loop.
	final List<ArrayList<String>> csvInstruments = FileReadCSV.readDelimitredFile(instrumentsPath, ",");
	// Search for all lines with "istradable" and base asset is one of our relevant base assets
	final List<String> titles = csvInstruments.remove(0);
	// If either header name is absent, indexOf yields -1 and the first get inside the loop throws
	// IndexOutOfBoundsException.
	final int underlyingIndex = titles.indexOf("underlyinginstrument");
	final int isTradableIndex = titles.indexOf("istradable");
	for (final List<String> instrumentLine : csvInstruments) {
	    // The match is exact and case-sensitive: only the string "t" counts as tradable, and the
	    // literal text "null" marks a row with no underlying.
	    if (instrumentLine.get(isTradableIndex).equals("t") && !instrumentLine.get(underlyingIndex).equals("null")) {
		// From here translate the name of the base asset of the instrument to a BaseAsset object
		final BaseAsset baseAsset = GMEXBaseAssetDecorator.gmexMapping.get(instrumentLine.get(underlyingIndex));
		// Unknown or irrelevant base assets are not contained in futureBaseAssets
		if (futureBaseAssets.contains(baseAsset)) {
		    // Add the relevant Future to the fixDataManager
		    futuresFixDataManager.addContract(parseLine(instrumentLine, baseAsset));
		    log.info("Instrument loaded: " + instrumentLine);
		}
	    }
	}

	// Runs once, after every matching row has been added, so the manager sees the complete set of
	// contracts.
	futuresFixDataManager.processCollectedFixData(GMEXTradableExtExtractor.extractor);
	log.info("GMEX fix data processed");
	// The listener is notified only if every step above succeeded; any exception propagates and
	// skips this call.
	listener.fixDataProcessed();
    }

    private Contract parseLine(List<String> instrumentLine, BaseAsset baseAsset)
    {
	// The column is taken by fixed position, not by header lookup, so reordering the CSV columns
	// breaks this.
	final String instrumentCode = instrumentLine.get(1); // 1 is the position of the 'code' column
	// The cast requires every relevant base asset to be a TABaseAsset; any other type throws
	// ClassCastException.
	final Contract contract = new Contract(instrumentCode, ((TABaseAsset) baseAsset).exchange, baseAsset, ContractType.Future);
	contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
	// "Today" is market time in the feed's time zone, so expiry is relative to when the data is
	// loaded.
	final DateTime today = new DateTime(MarketTimeManager.instance.getMarketTime(), fixResource.getFeedHandler().getDateTimeZone());
	// For example, a code ending in "-10Y" gives the substring "10" and a maturity of 10 years. If
	// the code has no "-", lastIndexOf returns -1 and the substring starts at 0. Non-digits
	// between the dash and the last character throw NumberFormatException.
	final int maturityTime = Integer.valueOf(instrumentCode.substring(instrumentCode.lastIndexOf("-") + 1, instrumentCode.length() -1)); // after last "-" is the maturity in years; the last character is dropped
	// Expiry is today shifted by whole years, so the month is always the current month. A 1-year
	// maturity gives daysToExpiry of 365, or 366 across a leap day.
	final DateTime expirationDate = today.plusYears(maturityTime);
	contract.month = Month.fromId(expirationDate.getMonthOfYear()).getName();
	contract.year = expirationDate.getYear() + "";
	contract.expiryDate = expirationDate.toDate();
	contract.daysToExpiry = Days.daysBetween(today, expirationDate).getDays();
	// Every parsed contract is marked Traded and Normal, whatever the file says.
	contract.tradingStatus = TradingStatus.Traded;
	contract.tradingPhase = TradingPhase.Normal;
	return contract;
    }

    /**
     * Adds the base asset of each future group the predicate accepts. The Set collapses groups
     * that share a base asset, and non-future groups are skipped before the FutureGroup cast.
     */
    protected void fillBaseAssetLists(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate, Set<BaseAsset> futureBaseAssets)
	    throws IOException
    {
	final List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();
	for (final TradableGroup tradableGroup : tradableGroups) {
	    if (tradableGroup.getTradableType().isFuture()) {
		futureBaseAssets.add(((FutureGroup)tradableGroup).getBaseAsset());
	    }
	}
    }
}
