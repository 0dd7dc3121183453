/*
 * Maps each two-character message type code to a single parser instance. MXHSVMessage uses that
 * parser to handle bodies, and the parser also supplies the fixed and group lengths of the type.
 * Codes are matched exactly, so single-letter codes carry a trailing space, as in "C " for
 * OptionTrade. The code map is filled once in a static block after all constants exist, and
 * lookups of unknown codes fall back to UnknownMessage.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import java.util.HashMap;
import java.util.Map;

public enum MXHSVMessageType
{
    /**
     * Constants built with only a code, here UnknownMessage and Logout, get an
     * MXHSVFeedEmptyMessageParser. Each parser is created once when the enum is initialised and is
     * shared by every message of its type, so any state a parser holds carries over from one
     * message of that type to the next.
     */
    UnknownMessage("  "), Login("LI", new MXHSVLoginMessageBuilder()), LoginAcknowledgement("KI",
            new MXHSVFeedLoginAkMessageParser()), RetransmissionRequest("RT", new MXHSVRetransmitMessageBuilder()), RetransmissionBegin(
            "RB", new MXHSVFeedRetransmissionBeginMessageParser()), RetransmissionEnd("RE",
            new MXHSVFeedRetransmissionEndMessageParser()), ErrorMessage("ER", new MXHSVFeedErrorMessageParser()), Logout(
            "LO"), LogoutAcknowledgement("KO", new MXHSVFeedLogoutAkMessageParser()),
    OptionTrade("C ", new MXHSVFeedOptionTradeMessageParser()), FutureOptionsTrade("CB",
            new MXHSVFeedFutureOptionTradeMessageParser()), FutureTrade("CF", new MXHSVFeedFutureTradeMessageParser()), StrategyTrade(
            "CS", new MXHSVFeedStrategyTradeMessageParser()),
    OptionRFQ("D ", new MXHSVFeedOptionRequestQuoteMessageParser()), FutureOptionRFQ("DB",
            new MXHSVFeedFutureOptionRequestQuoteMessageParser()), FutureRFQ("DF",
            new MXHSVFeedFutureRequestQuoteMessageParser()), StrategyRFQ("DS",
            new MXHSVFeedStrategyRequestQuoteMessageParser()),
    OptionQuote("F ", new MXHSVFeedOptionQuoteMessageParser()), FutureOptionsQuote("FB",
            new MXHSVFeedFutureOptionQuoteMessageParser()), FutureQuote("FF",
            new MXHSVFeedFutureQuoteMessageParser()), StrategyQuote("FS",
            new MXHSVFeedStrategyQuoteMessageParser()),
    OptionMarketDepth("H ", new MXHSVFeedOptionMarketDepthMessageParser()), FutureOptionsMarketDepth("HB",
            new MXHSVFeedFutureOptionMarketDepthMessageParser()), FutureMarketDepth("HF",
            new MXHSVFeedFutureMarketDepthMessageParser()), StrategyMarketDepth("HS",
            new MXHSVFeedStrategyMarketDepthMessageParser()),
    OptionTradeCancellation("I ", new MXHSVFeedOptionTradeCancellationMessageParser()), FutureOptionTradeCancellation(
            "IB", new MXHSVFeedFutureOptionTradeCancellationMessageParser()), FutureTradeCancellation("IF",
            new MXHSVFeedFutureTradeCancellationMessageParser()), StrategyTradeCancellation("IS",
            new MXHSVFeedStrategyTradeCancellationMessageParser()),

    /**
     * Underlying keys use JE, while the other instrument key types follow the same scheme as
     * trades and quotes: a blank, B, F or S second character.
     */
    UnderlyingInstrumentKeys("JE", new MXHSVFeedUnderlyingInstrumentKeyMessageParser()),

    OptionInstrumentKeys("J ", new MXHSVFeedOptionInstrumentKeyMessageParser()),
    FutureOptionInstrumentKeys("JB", new MXHSVFeedFutureOptionInstrumentKeyMessageParser()),
    FutureInstrumentKeys("JF", new MXHSVFeedFutureInstrumentKeyMessageParser()),
    StrategyInstrumentKeys("JS", new MXHSVFeedStrategyInstrumentKeyMessageParser()),
    OptionSummary("N ", new MXHSVFeedOptionSummaryMessageParser()), FutureOptionsSummary("NB",
            new MXHSVFeedFutureOptionSummaryMessageParser()), FutureSummary("NF",
            new MXHSVFeedFutureSummaryMessageParser()), StrategySummary("NS",
            new MXHSVFeedStrategySummaryMessageParser()),
    BeginningOptionSummary("Q ", new MXHSVFeedBeginningOptionSummaryMessageParser()),
    BeginningFutureOptionSummary("QB", new MXHSVFeedBeginningFutureOptionSummaryMessageParser()),
    BeginningFutureSummary("QF", new MXHSVFeedBeginningFutureSummaryMessageParser()),
    BeginningStrategySummary("QS", new MXHSVFeedBeginningStrategySummaryMessageParser()),
    GroupStatus("GR", new MXHSVFeedGroupStatusMessageParser()), GroupStatusStrategies("GS",
            new MXHSVFeedStrategyGroupStatusMessageParser()),
    Bulletin("L ", new MXHSVFeedBulletinMessageParser()),
    EndOfSales("S ", new MXHSVFeedEndOfSalesMessageParser()), EndOfTransmission("U ",
            new MXHSVFeedEndOfTransmissionMessageParser()),

    Heartbeat("V ", new MXHSVFeedCircuitAssuranceMessageParser()),

    SnapshotTransmissionBegin("SB", new MXSnapshotTransmissionBeginMessageParser()),
    SnapshotTransmissionEnd("SE", new MXSnapshotTransmissionEndMessageParser()),
    SnapshotSummary("SS", new MXSnapshotSummaryMessageParser());

    /**
     * Every code is distinct, so no constant overwrites another here; a duplicate code would let
     * the later constant win.
     */
    private static Map<String, MXHSVMessageType> typesByCode = new HashMap<String, MXHSVMessageType>();
    static
    {
        for (MXHSVMessageType messageType : values())
            typesByCode.put(messageType.getCode(), messageType);

    }

    public static MXHSVMessageType getByType(String typeCode)
    {
        // Example: "CF" returns FutureTrade and "ZZ" returns UnknownMessage; two spaces also
        // return UnknownMessage, since that is its own code.
        return typesByCode.containsKey(typeCode) ? typesByCode.get(typeCode) : UnknownMessage;
    }

    private String typeCode;
    private MXHSVFeedMessageParser msgParser;

    private MXHSVMessageType(String typeCode)
    {
        this(typeCode, new MXHSVFeedEmptyMessageParser());
    }

    private MXHSVMessageType(String typeCode, MXHSVFeedMessageParser msgParser)
    {
        this.typeCode = typeCode;
        this.msgParser = msgParser;
    }

    public String getCode()
    {
        return typeCode;
    }

    public MXHSVFeedMessageParser getParser()
    {
        return msgParser;
    }

    /**
     * Both length getters delegate to the shared parser instance of the constant.
     */
    public int getMessageFixedLength()
    {
        return msgParser.getStaticLength();
    }

    public int getMessageDynamicLength()
    {
        return msgParser.getGroupLength();
    }

    /**
     * True only when the parser's group length is above zero; a zero group length makes the type
     * fixed length.
     */
    public boolean isMsgLengthDynamic()
    {
        return getMessageDynamicLength() > 0;
    }
}
