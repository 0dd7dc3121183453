package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.logger.log.BuySellBasketLog;
import com.dalrolio.capital.util.logger.log.BuySellContractLog;
import com.dalrolio.capital.util.logger.log.BuySellStockLog;
import com.dalrolio.capital.util.logger.log.CloseModuleLog;
import com.dalrolio.capital.util.logger.log.CoverManagerLog;
import com.dalrolio.capital.util.logger.log.DeleteBuySellStockLog;
import com.dalrolio.capital.util.logger.log.DeltaOverFlowLog;
import com.dalrolio.capital.util.logger.log.DisableEnableTradableLog;
import com.dalrolio.capital.util.logger.log.OrderRhythmGuardCounterExceptionLog;
import com.dalrolio.capital.util.logger.log.PatialDealLog;
import com.dalrolio.capital.util.logger.log.StartModuleLog;
import com.dalrolio.capital.util.logger.log.TradableActivationChangedLog;
import com.dalrolio.capital.util.logger.log.TradingphaseChangeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Keeps every log in memory by type and by id, writes it to log4j, then tells listeners. It takes
 * no locks.
 */
public class LogRegistry implements LoggerIfc {

    private static Logger logger = Logger.getLogger(LogRegistry.class);
    private Map<LogType, List<LogIfc>> typeToLogMap;
    /**
     * Keyed by id, so a later log with the same id replaces the earlier one here but stays in its
     * type list.
     */
    private Map<Integer, LogIfc> sortedLogMap = new TreeMap<Integer, LogIfc>();
    private List<PlatformLoggerUpdate> platformLoggerUpdateListeners;

    public LogRegistry() {
        typeToLogMap = new TreeMap<LogType, List<LogIfc>>();
        platformLoggerUpdateListeners = new ArrayList<PlatformLoggerUpdate>();
    }

    /**
     * Order matters: the log is stored before listeners run, so a listener can already see it in
     * the maps.
     */
    public void addLog(LogIfc log) {
        LogType logType = log.getLogType();
        List<LogIfc> logList = typeToLogMap.get(logType);
        // A type list is created on the first log of that type.
        if (logList == null) {
            logList = new ArrayList<LogIfc>();
            typeToLogMap.put(logType, logList);
        }
        logList.add(log);
        sortedLogMap.put(log.getId(), log);
        logger.info(log);
        // A listener that registers or deregisters during update makes this loop throw
        // ConcurrentModificationException.
        for (PlatformLoggerUpdate loggerUpdate : platformLoggerUpdateListeners) {
            loggerUpdate.update(log);
        }
    }

    /**
     * Registers a listener unless it is already registered.
     *
     * @param platformLoggerUpdate
     * @return true if the listener was added
     */
    public boolean registerForUpdates(PlatformLoggerUpdate platformLoggerUpdate) {
        // contains runs first, so a listener is never added twice.
        return !platformLoggerUpdateListeners.contains(platformLoggerUpdate) &&
                platformLoggerUpdateListeners.add(platformLoggerUpdate);
    }


    /**
     * Returns false when the listener was not registered.
     */
    public boolean deRegisterForUpdates(PlatformLoggerUpdate platformLoggerUpdate) {
        return platformLoggerUpdateListeners.contains(platformLoggerUpdate) &&
                platformLoggerUpdateListeners.remove(platformLoggerUpdate);
    }

    /**
     * The live map is returned, so callers see later additions and can change it.
     */
    public Map<Integer, LogIfc> getSortedLogMap() {
        return sortedLogMap;
    }

    public Map<LogType, List<LogIfc>> getTypeToLogMap() {
        return typeToLogMap;
    }

    /**
     * Throws NullPointerException if no log of that type was ever added.
     */
    public Object getLastLog(LogType logType) {
        List<LogIfc> logList = typeToLogMap.get(logType);
        return logList.get(logList.size() - 1);
    }

    /**
     * @param amount
     * @param price
     * @param clazz  - the class that created the log
     */
    @Override
    public void addSellBasketLog(float amount, float price, Class clazz) {
        addLog(new BuySellBasketLog(clazz, LogType.buySellBasket, BuySell.sell, price, amount));

    }

    /**
     * @param amount
     * @param price
     * @param clazz  - the class that created the log
     */
    @Override
    public void addBuyBasketLog(float amount, float price, Class clazz) {
        addLog(new BuySellBasketLog(clazz, LogType.buySellBasket, BuySell.buy, price, amount));

    }

    /**
     * @param amount
     * @param clazz  - the class that created the log
     */
    @Override
    public void addBuyContractLog(int amount, Class clazz) {
        addLog(new BuySellContractLog(clazz, LogType.buySellContract, BuySell.buy, amount));
    }

    /**
     * @param amount
     * @param clazz  - the class that created the log
     */
    @Override
    public void addSellContractLog(int amount, Class clazz) {
        addLog(new BuySellContractLog(clazz, LogType.buySellContract, BuySell.sell, amount));
    }

    /**
     * @param reason
     * @param clazz  - the class that created the log
     */
    @Override
    public void addCloseModuleLog(String reason, Class clazz) {
        addLog(new CloseModuleLog(clazz, LogType.closeModule, reason));
    }

    /**
     * @param clazz - the class that created the log
     */
    @Override
    public void addStartModuleLog(Class clazz) {
        addLog(new StartModuleLog(clazz, LogType.startModule));
    }

    /**
     * @param delta
     * @param deltaOptions
     * @param clazz        - the class that created the log
     */
    @Override
    public void addDeltaOverFlowLog(float delta, float deltaOptions, Class clazz) {
        addLog(new DeltaOverFlowLog(clazz, LogType.deltaOverFlow, delta, deltaOptions));
    }

    /**
     * @param tradable   - the tradable that changed it's activation status
     * @param breakCode
     * @param clazz      - the class that created the log
     */
    @Override
    public void addTradableActivationLog(Tradable tradable, int breakCode, Class clazz) {
        addLog(new TradableActivationChangedLog(clazz, LogType.tradableActivation, tradable, breakCode));
    }

    /**
     * @param tradable     - the tradable that changed it's phase
     * @param tradingPhase
     * @param clazz        - the class that created the log
     */
    @Override
    public void addTradingphaseChangeLog(Tradable tradable, TradingPhase tradingPhase, Class clazz) {
        addLog(new TradingphaseChangeLog(clazz, LogType.tradablePhaseChanged, tradable, tradingPhase));
    }

    /**
     * @param clazz
     * @param message
     */
    @Override
    public void addIgnoringAskOrBidFV(Class clazz, String message) {
        addLog(new IgnoringAskOrBidFV(clazz, LogType.ignoreAskOrBidFV, message));
    }

    /**
     * @param reason - reason for closing the group: tooAtractive or not responding
     * @param clazz  - the class that created the log
     */
    @Override
    public void addCloseGroupLog(String reason, Class clazz) {
        // Stored as IgnoringAskOrBidFV but filed under tooAtractiveGroup.
        addLog(new IgnoringAskOrBidFV(clazz, LogType.tooAtractiveGroup, reason));
    }

    /**
     * @param tradableId - the disabled stock
     * @param clazz
     */
    @Override
    public void addDisableStockLog(String tradableId, Class clazz) {
        addLog(new DisableEnableTradableLog(clazz, LogType.disableStock, tradableId));
    }

    /**
     * @param tradableId - the enabled stock
     * @param clazz
     */
    @Override
    public void addEnableStockLog(String tradableId, Class clazz) {
        addLog(new DisableEnableTradableLog(clazz, LogType.enableStock, tradableId));
    }

    /**
     * @param tradableId - trable to work on
     * @param price      - buy price
     * @param amount     - amount to buy
     * @param clazz      - the class that created the log
     */
    @Override
    public void addBuyStock(String tradableId, float price, int amount, Class clazz) {
        addLog(new BuySellStockLog(clazz, LogType.buySellStock, BuySell.buy, amount, price, tradableId));
    }

    /**
     * @param tradableId - tradable to sell
     * @param price      - sell price
     * @param amount     - to sell
     * @param clazz      - the class that created the log
     */
    @Override
    public void addSellStock(String tradableId, float price, int amount, Class clazz) {
        addLog(new BuySellStockLog(clazz, LogType.buySellStock, BuySell.sell, amount, price, tradableId));
    }

    /**
     * @param tradableId - tradable to delete
     * @param price
     * @param amount
     * @param buySell
     * @param account
     * @param clazz      - the class that created the log
     */
    @Override
    public void addDeleteBuySellStock(String tradableId, float price, int amount, BuySell buySell, String account, Class clazz) {
        addLog(new DeleteBuySellStockLog(clazz, LogType.deleteBuySellStock, buySell, amount, price, tradableId, account));
    }

    /**
     * @param tradableId - all tradables to delete
     * @param clazz      - the class that created the log
     */
    @Override
    public void addDeleteAllOpenOrdersForTradable(String tradableId, Class clazz) {
        // Filed under deleteBuySellStock, the same type as single-order deletions.
        addLog(new DeleteAllOpenOrdersForTradable(clazz, LogType.deleteBuySellStock, tradableId));
    }

    @Override
    public void addDeleteAllOpenOrders(String account , Class clazz) {
        addLog(new DeleteAllOpenOrders(clazz, LogType.deleteAllOpenOrders, account));
    }


    /**
     * @param tradableId
     * @param amountUntilNow
     * @param clazz          - the class that created the log
     */
    @Override
    public void addAmountUntilNow(String tradableId, int amountUntilNow, Class clazz) {
        addLog(new AmountUntilNow(clazz, LogType.amountUntilNow, tradableId, amountUntilNow));
    }

    /**
     * @param accountPosition
     * @param clazz           - the class that created the log
     */
    @Override
    public void addPositionChanged(SimplePosition accountPosition, Class clazz) {
        addLog(new PositionChanged(clazz, LogType.positionChanged, accountPosition));

    }

    /**
     * @param message
     * @param logType
     * @param clazz
     */
    @Override
    public void addLogError(String message, LogType logType, Class clazz) {
        // The caller picks the type, so these logs can go under any LogType.
        addLog(new MessageLog(clazz,logType, message));
    }

    /**
     * @param tradableId
     * @param price
     * @param amount
     * @param buySell
     * @param clazz
     */
    @Override
    public void addPartialDeal(String tradableId, float price, int amount, BuySell buySell, Class clazz) {
        addLog(new PatialDealLog(clazz, LogType.patialDealLog, buySell, amount, price, tradableId));
    }
    /**
     * @param tradableId
     * @param price
     * @param amount
     * @param buySell
     * @param ratio
     * @param clazz
     */
    @Override
    public void addCoverManagerEvent(String tradableId, float price, int amount, BuySell buySell, float ratio, Class clazz){
        addLog(new CoverManagerLog(clazz, LogType.coverManagerLog, buySell, amount, price, tradableId, ratio));
    }

    /**
     * @param message
     * @param orderRhythmGuardCounterException
     * @param seconds
     * @param clazz
     */
    @Override
    public void addOrderRhythmGuardCounterException(String message, LogType orderRhythmGuardCounterException, Integer seconds, Class clazz) {
        // The message argument is not stored in the log.
        addLog(new OrderRhythmGuardCounterExceptionLog(clazz, orderRhythmGuardCounterException, seconds));
    }

    /**
     * Listeners stay registered; only the stored logs are dropped.
     */
    public void clear() {
        typeToLogMap.clear();
        sortedLogMap.clear();
    }
}
