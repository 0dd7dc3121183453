/*
 * Per-class front end: each forwarding method calls the chosen LoggerIfc and appends the Class
 * given to getLogger, so callers never pass it. getLogger lazily creates one registry held in a
 * static field and shared by all instances, and the constructor picks the target once from the
 * settings flag. The public no-arg constructor skips this: it leaves log and clazz null, so log
 * must be assigned before forwarding.
 */
package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;

/*
 * Facade that delegates to the shared LogRegistry, or to a no-op logger when the platform logger is disabled.
 */

public class PlatformLogger {

    /**
     * Created on the first getLogger call and not replaced afterwards.
     */
    private static LogRegistry logRegistry;
    private Class clazz;
    /**
     * Public and non-final, so callers may swap the target after construction.
     */
    public LoggerIfc log;

    public PlatformLogger() {
    }

    private PlatformLogger(Class clazz) {
        this.clazz = clazz;
        // Read once per instance; loggers that already exist keep the target chosen when they were
        // created.
        if (Settings.PLATFORM_LOGGER_ENABLED) {
            log = logRegistry;
        } else {
            log = new DumyLogger();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one registry; each call returns a new
     * wrapper that shares that registry.
     */
    public static synchronized PlatformLogger getLogger(Class clazz) {
        if (logRegistry == null) {
            logRegistry = new LogRegistry();
        }
        return new PlatformLogger(clazz);
    }

    /**
     * Returns the shared registry even when this instance logs to the no-op logger.
     */
    public LogRegistry getLogRegistry() {
        return logRegistry;
    }

    public void addSellBasketLog(float amount, float price) {
        log.addSellBasketLog(amount, price, clazz);
    }

    public void addBuyBasketLog(float amount, float price) {
        log.addBuyBasketLog(amount, price, clazz);
    }

    public void addBuyContractLog(int amount) {
        log.addBuyContractLog(amount, clazz);
    }

    public void addSellContractLog(int amount) {
        log.addSellContractLog(amount, clazz);
    }

    public void addCloseModuleLog(String reason) {
        log.addCloseModuleLog(reason, clazz);
    }

    /**
     * The registry stores this with the tooAtractiveGroup type.
     */
    public void addCloseGroupLog(String reason) {
        log.addCloseGroupLog(reason, clazz);
    }

    public void addDisableStockLog(String tradableId) {
        log.addDisableStockLog(tradableId, clazz);
    }

    public void addEnableStockLog(String tradableId) {
        log.addEnableStockLog(tradableId, clazz);
    }

    public void addStartModuleLog() {
        log.addStartModuleLog(clazz);
    }

    public void addDeltaOverFlowLog(float delta, float deltaOptions) {
        log.addDeltaOverFlowLog(delta, deltaOptions, clazz);
    }

    public void addIgnoringAskOrBidFV(String message) {
        log.addIgnoringAskOrBidFV(clazz, message);
    }

    public void addTradableActivationLog(Tradable tradable, int breakCode) {
        log.addTradableActivationLog(tradable, breakCode, clazz);
    }

    public void addTradingphaseChangeLog(Tradable tradable, TradingPhase tradingPhase) {
        log.addTradingphaseChangeLog(tradable, tradingPhase, clazz);
    }

    /**
     * Static: empties the shared registry's maps for every instance but keeps its listeners;
     * throws NullPointerException if getLogger has never run.
     */
    public static void clear() {
        logRegistry.clear();
    }

    public void addBuyStock(String tradableId, float price, int amount) {
        log.addBuyStock(tradableId, price, amount, clazz);
    }

    public void addSellStock(String tradableId, float price, int amount) {
        log.addSellStock(tradableId, price, amount, clazz);
    }

	public void addDeleteBuySellStock(String tradableId, float price, int amount, BuySell buySell, String account) {
		log.addDeleteBuySellStock(tradableId, price, amount, buySell, account, clazz);
	}

    /**
     * The registry stores this with the deleteBuySellStock type.
     */
    public void addDeleteAllOpenOrdersForTradable(String tradableId) {
        log.addDeleteAllOpenOrdersForTradable(tradableId, clazz);
    }

    public void addDeleteAllOpenOrders(String account ) {
        log.addDeleteAllOpenOrders(account, clazz);
    }

    public void addAmountUntilNow(String tradableId, int amountUntilNow) {
        log.addAmountUntilNow(tradableId, amountUntilNow, clazz);
    }

    public void addPositionChanged(SimplePosition accountPosition){
        log.addPositionChanged(accountPosition, clazz);
    }

    public void addLogError(String message, LogType logType) {
        log.addLogError(message, logType, clazz);
    }

    /**
     * @param errorMessage
     */
    public void addSivronAgentErrorMessage(String errorMessage) {
        // Fixes the type to sivronError; the registry wraps it in a MessageLog.
        log.addLogError(errorMessage, LogType.sivronError, clazz);
    }

    /**
     * @param tradableId
     * @param price
     * @param amount
     * @param buySell
     */
    public void addPartialDeal(String tradableId, float price, int amount, BuySell buySell) {
        log.addPartialDeal(tradableId, price, amount, buySell, clazz);
    }

    public void addCoverManagerEvent(String tradableId, float price, int amount, BuySell buySell, float ratio){
        log.addCoverManagerEvent(tradableId, price, amount, buySell, ratio, clazz);
    }

    /**
     * The registry stores only the type and seconds, not the message.
     */
    public void addOrderRhythmGuardCounterException(String message, LogType orderRhythmGuardCounterException, Integer seconds) {
        log.addOrderRhythmGuardCounterException(message, orderRhythmGuardCounterException, seconds, clazz);
    }

}
