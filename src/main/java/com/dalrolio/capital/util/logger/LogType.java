/*
 * Categories for log entries. They key the registry's per-type TreeMap, so their declaration order
 * sets that map's iteration order. Constants without a dedicated registry method arrive through
 * addLogError or the rhythm-guard call, which use a type chosen by the caller.
 */
package com.dalrolio.capital.util.logger;

public enum LogType {
    buySellBasket,
    buySellContract,
    closeModule, startModule,
    deltaOverFlow,
    basketValidation,
    tradablePhaseChanged,
    ignoreAskOrBidFV,
    tradableActivation, tooAtractiveGroup,
    disableStock,
    doFamiliy, deleteBuySellStock, buySellStock,
    enableStock, amountUntilNow, positionChanged,
    fatalErrorMessage,
    fvDrasticChanged,
    sivronError, patialDealLog, coverManagerLog, emergency,
    maxSumValuePhase,
    maxPositionAndoutStandingDelta,
    diffFromBasePriceInPrecentByPhase,
    diffFromLastPriceInPrecentByPhase, diffFromTheoreticInPrice,
    diffFromMaxDeltaInSingleOrder, volatility, diffFromLastPriceInPercentByPhase, orderRhythmGuardCounterException,
    deleteAllOpenOrders
}
