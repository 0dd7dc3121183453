package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;

/**
 * Logger that drops every call; it keeps nothing, notifies no listeners and never throws.
 */
public class DumyLogger implements LoggerIfc {
    /**
     * @param amount
     * @param price
     * @param clazz - the class that created the log
     */
    @Override
    public void addSellBasketLog(float amount, float price, Class clazz) {
        // NOP
    }

    /**
     * @param amount
     * @param price
     * @param clazz - the class that created the log
     */
    @Override
    public void addBuyBasketLog(float amount, float price, Class clazz) {
        // NOP
    }

    /**
     * @param amount
     * @param clazz  - the class that created the log
     */
    @Override
    public void addBuyContractLog(int amount, Class clazz) {
        //NOP
    }

    /**
     * @param amount
     * @param clazz  - the class that created the log
     */
    @Override
    public void addSellContractLog(int amount, Class clazz) {
        //NOP
    }

    /**
     * @param reason
     * @param clazz  - the class that created the log
     */
    @Override
    public void addCloseModuleLog(String reason, Class clazz) {
        //NOP
    }

    /**
     * @param clazz - the class that created the log
     */
    @Override
    public void addStartModuleLog(Class clazz) {
        //NOP
    }

    /**
     * @param delta
     * @param deltaOptions
     * @param clazz        - the class that created the log
     */
    @Override
    public void addDeltaOverFlowLog(float delta, float deltaOptions, Class clazz) {
        //NOP
    }

    /**
     * @param tradable   - the tradable that changed it's activation status
     * @param breakCode
     * @param clazz      - the class that created the log
     */
    @Override
    public void addTradableActivationLog(Tradable tradable, int breakCode, Class clazz) {
        //NOP
    }

    /**
     * @param tradable     - the tradable that changed it's phase
     * @param tradingPhase
     * @param clazz        - the class that created the log
     */
    @Override
    public void addTradingphaseChangeLog(Tradable tradable, TradingPhase tradingPhase, Class clazz) {
        //NOP
    }

    /**
     * @param clazz
     * @param message
     */
    @Override
    public void addIgnoringAskOrBidFV(Class clazz, String message) {
        //NOP
    }

    /**
     * @param reason - reason for closing the group: tooAtractive or not responding
     * @param clazz  - the class that created the log
     */
    @Override
    public void addCloseGroupLog(String reason, Class clazz) {
        //NOP
    }


    /**
     * @param tradableid - the disabled stock
     * @param clazz
     */
    @Override
    public void addDisableStockLog(String tradableid, Class clazz) {
        //NOP
    }

    /**
     * @param tradableId - the enabled stock
     * @param clazz
     */
    @Override
    public void addEnableStockLog(String tradableId, Class clazz) {
        //NOP
    }

    /**
     * @param tradableId - trable to work on
     * @param ask        - buy price
     * @param amount     - amount to buy
     * @param clazz      - the class that created the log
     */
    @Override
    public void addBuyStock(String tradableId, float ask, int amount, Class clazz) {
        //NOP
    }

    /**
     * @param tradableId - tradable to sell
     * @param ask        - sell price
     * @param amount     - to sell
     * @param clazz      - the class that created the log
     */
    @Override
    public void addSellStock(String tradableId, float ask, int amount, Class clazz) {
        //NOP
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
        //NOP
    }

    /**
     * @param tradableId - all tradables to delete
     * @param clazz      - the class that created the log
     */
    @Override
    public void addDeleteAllOpenOrdersForTradable(String tradableId, Class clazz) {
        //NOP

    }

    /**
     * @param tradableId
     * @param amountUntilNow
     * @param clazz          - the class that created the log
     */
    @Override
    public void addAmountUntilNow(String tradableId, int amountUntilNow, Class clazz) {
        //NOP
    }

    /**
     * @param accountPosition
     * @param clazz           - the class that created the log
     */
    @Override
    public void addPositionChanged(SimplePosition accountPosition, Class clazz) {
        //NOP

    }

    /**
     * @param message
     * @param logType
     * @param clazz   - the class that created the log
     */
    @Override
    public void addLogError(String message, LogType logType, Class clazz) {
        //NOP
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
        //NOP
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
        //NOP
    }

    /**
     * @param message
     * @param orderRhythmGuardCounterException
     * @param seconds
     * @param clazz
     */
    @Override
    public void addOrderRhythmGuardCounterException(String message, LogType orderRhythmGuardCounterException, Integer seconds, Class clazz) {
        //NOP
    }

    /**
     * Drops the call like every other method here.
     */
    @Override
    public void addDeleteAllOpenOrders(String account , Class clazz) {
        //NOP
    }

}
