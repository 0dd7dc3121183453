package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;

/**
 * Log sink; each method builds one log entry from its arguments.
 */
public interface LoggerIfc {

    /**
     * @param amount
     * @param price
     * @param clazz  - the class that created the log
     */
    void addSellBasketLog(float amount, float price, Class clazz);

    /**
     * @param amount
     * @param price
     * @param clazz  - the class that created the log
     */
    void addBuyBasketLog(float amount, float price, Class clazz);

    /**
     * @param amount
     * @param clazz  - the class that created the log
     */
    void addBuyContractLog(int amount, Class clazz);

    /**
     * @param amount
     * @param clazz  - the class that created the log
     */
    void addSellContractLog(int amount, Class clazz);

    /**
     * @param reason - the reason for closing the module
     * @param clazz  - the class that created the log
     */
    void addCloseModuleLog(String reason, Class clazz);

    /**
     * @param clazz - the class that created the log
     */
    void addStartModuleLog(Class clazz);

    /**
     * @param delta
     * @param deltaOptions
     * @param clazz        - the class that created the log
     */
    void addDeltaOverFlowLog(float delta, float deltaOptions, Class clazz);

    /**
     * @param tradable   - the tradable that changed it's activation status
     * @param breakCode
     * @param clazz      - the class that created the log
     */
    void addTradableActivationLog(Tradable tradable, int breakCode, Class clazz);

    /**
     * @param tradable     - the tradable that changed it's phase
     * @param tradingPhase
     * @param clazz        - the class that created the log
     */
    void addTradingphaseChangeLog(Tradable tradable, TradingPhase tradingPhase, Class clazz);

    /**
     * @param clazz
     * @param message
     */
    void addIgnoringAskOrBidFV(Class clazz, String message);

    /**
     * @param reason - reason for closing the group: tooAtractive or not responding
     * @param clazz  - the class that created the log
     */
    void addCloseGroupLog(String reason, Class clazz);

    /**
     * @param tradableid - the disabled stock
     * @param clazz
     */
    void addDisableStockLog(String tradableid, Class clazz);

    /**
     * @param tradableId - the enabled stock
     * @param clazz
     */
    void addEnableStockLog(String tradableId, Class clazz);

    /**
     * @param tradableId - trable to work on
     * @param price      - buy price
     * @param amount     - amount to buy
     * @param clazz      - the class that created the log
     */
    void addBuyStock(String tradableId, float price, int amount, Class clazz);

    /**
     * @param tradableId - tradable to sell
     * @param price      - sell price
     * @param amount     - to sell
     * @param clazz      - the class that created the log
     */
    void addSellStock(String tradableId, float price, int amount, Class clazz);

    /**
     * @param tradableId - tradable to delete
     * @param price
     * @param amount
     * @param buySell
     * @param account
     * @param clazz      - the class that created the log
     */
    void addDeleteBuySellStock(String tradableId, float price, int amount, BuySell buySell, String account, Class clazz);

    /**
     * @param tradableId - all tradables to delete
     * @param clazz      - the class that created the log
     */
    void addDeleteAllOpenOrdersForTradable(String tradableId, Class clazz);

    /**
    * @param tradableId
    * @param amountUntilNow
    * @param clazz          - the class that created the log
    */
   void addAmountUntilNow(String tradableId, int amountUntilNow, Class clazz);

   /**
    * @param accountPosition
    * @param clazz           - the class that created the log
    */
   void addPositionChanged(SimplePosition accountPosition, Class clazz);

    /**
     * @param message
     * @param logType - see LogType
     * @param clazz - the class that created the log
     */
    void addLogError(String message, LogType logType, Class clazz);

    /**
     * @param tradableId
     * @param price
     * @param amount
     * @param buySell
     * @param clazz
     */
    void addPartialDeal(String tradableId, float price, int amount, BuySell buySell, Class clazz);

    /**
     * @param tradableId
     * @param price
     * @param amount
     * @param buySell
     * @param ratio
     * @param clazz
     */
    void addCoverManagerEvent(String tradableId, float price, int amount, BuySell buySell, float ratio, Class clazz);

    /**
     * @param message
     * @param orderRhythmGuardCounterException
     * @param seconds
     * @param clazz
     */
    void addOrderRhythmGuardCounterException(String message, LogType orderRhythmGuardCounterException, Integer seconds, Class clazz);

    /**
     * Logs the deletion of all open orders for the given account.
     */
    void addDeleteAllOpenOrders( String account , Class clazz);
}
