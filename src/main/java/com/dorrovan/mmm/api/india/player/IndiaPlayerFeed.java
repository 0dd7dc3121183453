/*
 * Replays a recorded India trading day as a feed. The changer calls start with a recording. The
 * first time, start sets market time to the recording's date and notifies connection listeners on
 * a new thread, which makes the handler call processFixedData to build option and future contracts
 * from the recording's symbols and the expiry-day tables. The handler's first subscription then
 * starts the parse task, which pushes each row's quotes and last price to the handler's listeners.
 * Later starts stop the running task and launch a fresh one.
 */
package com.dorrovan.mmm.api.india.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.india.IndiaFeed;
import com.dorrovan.mmm.api.india.IndiaFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFixedDataProcessor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDRawBidAskChangeDispatcher;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IndiaPlayerFeed implements IndiaFeed {

	private static final Logger log = Logger.getLogger(IndiaPlayerFeed.class);

    /**
     * Day-of-month strings per base asset and month, read once at class load; a contract is added
     * only when its asset and month have an entry.
     */
    private static final Map<BaseAsset, Map<Month, String>> optionsExpirationDays = GlobalProperties.getInstance().getOptionsExpirationDays();
    private static final Map<BaseAsset, Map<Month, String>> futuresExpirationDays = GlobalProperties.getInstance().getFuturesExpirationDays();
    /**
     * Option symbols are three letters of base asset, strike digits, one month letter, one year
     * digit, then a dot and letters; e.g. NIF8000C7.AB gives base NIF, strike 8000, month code C,
     * year digit 7.
     */
    private static final Pattern optionSymbolPattern = Pattern.compile("^([A-Z]{3})([0-9]+)([A-Z])([0-9])\\.([A-Z]+)$");

    private final IndiaFeedHandler fh;
    /**
     * False until the first start; it picks between the first-start path and the restart path.
     */
    private boolean loggedIn = false;
    private ConnectionListener[] connListeners;

    /**
     * Set by start; processFixedData and the parse task both read it, so start must run before
     * either.
     */
    private IndiaRecording recording;
    /**
     * Recording state from start; the parse task reads its paused flag.
     */
    @SuppressWarnings("unused")
	private RecordingsManagerState s;
    /**
     * Replaced on each restart; getParseFeedTask returns the current one, so the handler's listen
     * starts the new task.
     */
    private ParseFeedTask parseFeedTask = new ParseFeedTask();
    /**
     * Only the first snapAndSubscribe starts listening; subscriptions for the remaining tradables
     * change nothing.
     */
    private boolean subscribed = false;

	@SuppressWarnings("unused")
	private RandomAccessFile recFile;
	@SuppressWarnings("unused")
	private long lastValidBytesPointer = 0;

    public IndiaPlayerFeed(IndiaFeedHandler fh) {
        this.fh = fh;
    }

    @Override
    public boolean autoInit() {
        // Connecting alone does not start the parse task; it starts on the first subscription,
        // after fixed data has been processed.
        return false;
    }

    @Override
    public Runnable getParseFeedTask() {
        return parseFeedTask;
    }

    @Override
    public void connect(ConnectionListener... listeners) throws IOException {
        // Only stores the listeners; they are notified on the first start, not here.
        connListeners = listeners;
    }

    @Override
    public void disconnect() throws IOException {
    	//Nothing yet.
    }

    @Override
    public void queryWildCard(BaseAsset baseAsset, TradableType tt) throws IOException {
        //Nothing yet.
    }

    @Override
    public void snapAndSubscribe(String kiteSymbol) throws IOException {
        //Nothing yet in this context. At the end, start Listening.
        if (!subscribed) {
            subscribed = true;
            fh.listen();
        }
    }

    @Override
    public void processFixedData(MarketsManager marketsManager, IndexesAndWeights indicesAndWeights, IDFixedDataProcessor.Listener fixDataListener) {
        // Options, then futures; only after both is the listener told, which drives the handler's
        // login and subscription steps.
        processOptions(marketsManager);
        processFutures(marketsManager);
        fixDataListener.fixDataProcessed();
    }

    private void processOptions(MarketsManager marketsManager) {
        // Symbols that do not match the pattern are skipped.
        Set<String> optionSymbols = recording.symbolsByTT.get(TradableType.option);
        OptionFixDataManager optionFixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);

        for (String optionSymbol : optionSymbols) {
            Matcher matcher = optionSymbolPattern.matcher(optionSymbol);
            if (matcher.matches()) {
                // Only the NIF prefix resolves; any other prefix throws and aborts fixed-data
                // processing.
                BaseAsset baseAsset = getBaseAsset(matcher.group(1));
                int strike = Integer.parseInt(matcher.group(2));
                char monthCode = matcher.group(3).charAt(0);

                boolean isCall = false;
                String month;
                // The month letter also carries the side: a call code goes through the call month
                // table, any other code through the put table.
                if (EurexMonthCodes.isCallMonthCode(monthCode)) {
                    isCall = true;
                    month = EurexMonthCodes.CallExpiryMonths.translate(monthCode).name();
                } else {
                    month = EurexMonthCodes.PutExpiryMonths.translate(monthCode).name();
                }

                // One year digit counts from 2010, so 7 gives 2017, and the digits cover 2010 to
                // 2019.
                int year = 2010 + Integer.parseInt(matcher.group(4));

                Contract contract = new Contract(optionSymbol, baseAsset.getExchange(), baseAsset,
                        isCall ? ContractType.Call : ContractType.Put);
                // A contract with no expiry day for its asset and month is dropped without being
                // added.
                if (optionsExpirationDays.containsKey(baseAsset)) {
                    Map<Month, String> monthIntegerMap = optionsExpirationDays.get(baseAsset);
                    if (monthIntegerMap != null) {
                        Month monthObj = Month.fromString(month);
                        String day = monthIntegerMap.get(monthObj);
                        if (day != null) {
                            contract.year = String.valueOf(year);
                            contract.strike = strike;
                            contract.month = month;
                            contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
                            contract.tradingStatus = TradingStatus.Traded;

                            // Joins the year, the month's jpMonthIndex and the configured day, and
                            // parses the result as yyyyMMdd.
                            String date = contract.year + monthObj.jpMonthIndex + day;
                            contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", date);

                            // Midnight of the current market time, which the first start set to
                            // the recording's date, so expiry is counted from the recorded day.
                            Date today = DateUtils.timeStrToTargetDate("00:00:00",
                                    new Date(MarketTimeManager.instance.getMarketTime()));
                            // Day difference minus a per-asset number of days, rounded; e.g. 10
                            // days with 1 to subtract gives 9.
                            contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(),
                                    contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

                            optionFixDataManager.addContract(contract);
                        }
                    }
                }
            }
        }

        // Contracts are collected first and handed over in one batch.
        optionFixDataManager.processCollectedFixData();
    }

    private void processFutures(MarketsManager marketsManager) {
        Set<String> futureSymbols = recording.symbolsByTT.get(TradableType.future);
        FuturesFixDataManager futureFixDataManager = new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);

        for (String futureSymbol : futureSymbols) {
            // Future symbols are read by position: three letters of base asset, one month letter,
            // one year digit; e.g. NIFH7 gives base NIF, month code H, year 2017. A symbol shorter
            // than five characters throws.
            BaseAsset baseAsset = getBaseAsset(futureSymbol.substring(0, 3));
            String month = EurexMonthCodes.FutureExpiryMonths.translate(futureSymbol.charAt(3)).name();
            int year = 2010 + Integer.parseInt(futureSymbol.substring(4, 5));

            Contract contract = new Contract(futureSymbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
            contract.month = month;
            contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
            // Unlike options, the month is set before the expiry check, and strike and trading
            // status are never set.
            if (futuresExpirationDays != null && futuresExpirationDays.get(baseAsset) != null) {
                Map<Month, String> monthIntegerMap = futuresExpirationDays.get(baseAsset);
                if (monthIntegerMap != null) {
                    Month monthObj = Month.fromString(contract.month);
                    String day = monthIntegerMap.get(monthObj);
                    if (day != null) {
                        contract.year = String.valueOf(year);
                        String date = contract.year + monthObj.jpMonthIndex + day;

                        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", date);
                        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
                        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(),
                                contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

                        futureFixDataManager.addContract(contract);
                    }
                }
            }
        }

        futureFixDataManager.processCollectedFixData();
    }

    private BaseAsset getBaseAsset(String baseAssetPrefix) {
        if (baseAssetPrefix.equals("NIF")) {
            return TABaseAsset.NIFTY_MUMBAI;

        } else
            throw new UnsupportedOperationException("No base asset for " + baseAssetPrefix);
    }

    public void start(IndiaRecording recording, RecordingsManagerState s) throws FileNotFoundException {
        this.recording = recording;
        this.s = s;
        // On a restart the old task is told to stop, which it checks between rows, and a fresh
        // task starts on a new thread through the handler; fixed data is not processed again.
        if (loggedIn) {
            parseFeedTask.stopped = true;
            parseFeedTask = new ParseFeedTask();
            fh.listen();
        } else {
            loggedIn = true;
            // Fixed data counts days to expiry from the market time, so it starts at the recording's day.
            MarketTimeManager.instance.marketTimeChanged(recording.getDate().getTime());
            // Listeners are notified on their own thread so start returns at once, and the
            // handler's connected then processes fixed data on that thread. A listener that throws
            // is logged and the rest are still notified.
            new Thread(new Runnable() {
                public void run() {
                    for (ConnectionListener listener : connListeners) {
                        try {
                            listener.connected();
                        } catch (Exception e) {
                            log.error("Error notifying connected", e);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Plays the recording's quote rows in time order onto the top layer of their tradables.
     */
    private class ParseFeedTask implements Runnable {
        /**
         * Volatile because start sets it on another thread while run polls it.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            for (IndiaRecordingsRow row : new IndiaRecordingsLoader().loadRows(recording)) {
                // While paused, the task polls every 100 ms; a stop request ends both the wait and
                // the run.
                while (s.feedState.paused && !stopped)
                    Stuff.zzz(100L);
                if (stopped)
                    return;
                // Market time follows each row, so anything timed sees the recorded time.
                MarketTimeManager.instance.marketTimeChanged(row.time);
                Tradable tradable = fh.getMarketsManager().getTradable(row.symbol);
                // Rows whose symbol has no tradable in the markets are skipped.
                if (tradable == null)
                    continue;
                // Raw listeners get the row's bid and ask at level 0, with sizes cut to int,
                // before the tradable itself is updated.
                IDRawBidAskChangeDispatcher.dispatchBid(fh.listeners.rawBidAskChange, tradable, 0, (int) row.bidSize, row.bid);
                IDRawBidAskChangeDispatcher.dispatchAsk(fh.listeners.rawBidAskChange, tradable, 0, (int) row.askSize, row.ask);
                // All four setters run, their results combine into the change kind, and listeners
                // hear only when something changed.
                BidAskChange change = BidAskChange.fromBooleans(tradable.setBid(row.bid), tradable.setAsk(row.ask),
                        tradable.setBidAmount((int) row.bidSize), tradable.setAskAmount((int) row.askSize));
                if (change != BidAskChange.none)
                    fh.listeners.tradableChange.tradableChanged(tradable, change, BarakTimestamp.now());
                // A null ticker means the row carries no last price.
                if (row.ticker != null) {
                    tradable.setLastDealPrice(row.ticker);
                    fh.listeners.tickerChange.tickerChanged(new Ticker(0, tradable, row.ticker, 0, row.time));
                }
            }
            // As the generic player feeds do, an auto-played recording ends the run with its date.
            if (GlobalProperties.getInstance().autoPlay()) {
                log.error("No more rows. Exiting execution for date " + recording);
                RecordingsManager.getDefaultInstance().stopCSV();
                // The exit status is the date's digits; e.g. 2017-03-30 gives 20170330.
                System.exit(Integer.parseInt(recording.dateStr.replace("-", "")));
            }
        }
    }
}
