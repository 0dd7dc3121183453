/*
 * Names the FAST template fields the parsers read. Callers pass each constant's name() as the
 * field key, for example SecurityID.name() to getInt, so each constant must match its field's
 * spelling exactly, and renaming one changes which field is read.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs;

public enum CMEMessageFields {
    MessageType, MsgSeqNum, SendingTime, LastMsgSeqNumProcessed, TotNumReports, ApplID, CFICode, MarketSegmentID, DisplayFactor, UnitOfMeasureQty, Asset, SecurityGroup,
    SecuritySubType, SecurityID, SecurityDesc, MaturityMonthYear, NoEvents, Events, EventType, EventDate, EventTime, NoMDFeedTypes, MDFeedTypes, MDFeedType,
    MarketDepth, NoLegs, Legs, LegRatioQty, LegSide, LegSecurityID, LegSecurityDesc, LegMaturityMonthYear, MDSecurityTradingStatus, TransactTime, NoMDEntries,
    MDEntries, RptSeq, MDUpdateAction, MDEntryType, MDEntryPx, MDEntrySize, MDPriceLevel, QuoteCondition, NumberOfOrders, TradeID, TickDirection, AggressorSide,
    OpenCloseSettleFlag, SettlDate, SettlPriceType, TradeVolume, Symbol, SecurityTradingStatus, TradeCondition, NoOrderIDEntries, OrderID, StrikePrice,
    TradingReferencePrice, MatchEventIndicator
}
