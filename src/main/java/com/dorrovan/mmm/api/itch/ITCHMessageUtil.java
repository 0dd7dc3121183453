/*
 * Converts between strings and fixed-width char fields, and picks the message object that matches
 * a received type. toRawChars pads a string with spaces or cuts it to a set width, and
 * charToString turns such an array back into a String. getTCPResponseByType maps a SoupBinTCP
 * packet type and body length to a new response object. getITCHMsgByType maps an ITCHMessageTypes
 * constant to a new message object of the matching class. Neither factory keeps state: each call
 * returns a fresh object or null.
 */
package com.dorrovan.mmm.api.itch;

import com.dorrovan.mmm.api.itch.messages.ITCHAddOrderMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHBrokenTradeMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHCombinationOrderBookMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHEndOfSnapshotMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHEquilibriumPriceUpdateMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOpenInterestMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookDirectoryMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookStateMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderDeleteMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderExecutedMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderExecutedWithPriceMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderReplaceMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHPriceMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHQuoteRequestMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHReportedTradeMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHSecondsMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHSystemEventMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHTickSizeMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHTradeMessage;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPDebugResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPEndOfSessionResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginAcceptedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginRejectedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPPacketTypes;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPSequencedDataResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPServerHeartbeat;

import org.apache.log4j.Logger;

public class ITCHMessageUtil {
    protected static final Logger log = Logger.getLogger(ITCHMessageUtil.class);

    /**
     * Returns exactly charArrayLength chars: "AB" with length 4 gives ['A','B',' ',' '], and
     * "ABCDE" with length 3 gives ['A','B','C']. A negative length throws
     * NegativeArraySizeException.
     */
    public static char[] toRawChars(String value, int charArrayLength)
    {
        // Null is treated as empty, so the result is charArrayLength spaces.
        if (value == null)
            value = "";

        char[] origChars = value.toCharArray();

        char[] chars;

        // When the length already matches, the array from toCharArray is returned as is, since
        // that array is newly allocated.
        if (origChars.length == charArrayLength)
            chars = origChars;
        else
        {
            chars = new char[charArrayLength];
            for (int i = 0 ; i<charArrayLength && i<origChars.length; i++)
                chars[i] = origChars[i];
            // Starts after the copied text; when the string is longer than the field, this loop
            // does not run and the tail is simply dropped.
            for (int i = origChars.length ; i<charArrayLength; i++)
                chars[i] = ' ';
        }

        return chars;
    }

    /**
     * Trailing spaces added by toRawChars are kept, not trimmed; a null array throws
     * NullPointerException.
     */
    public static String charToString(char[] value)
    {
        return String.copyValueOf(value);
    }

    /**
     * Switching on a null msgType throws NullPointerException. Otherwise each case passes
     * bodyLength to the constructor of the matching response class.
     */
    public static SoupTCPResponse getTCPResponseByType(SoupTCPPacketTypes msgType, short bodyLength)
    {
        SoupTCPResponse response;
        switch (msgType)
        {
            case Debug:
                response = new SoupTCPDebugResponse(bodyLength);
                break;

            case ServerHeartbeat:
                response = new SoupTCPServerHeartbeat(bodyLength);
                break;

            case LoginAccepted:
                log.info("Received login accepted");
                response = new SoupTCPLoginAcceptedResponse(bodyLength);
                break;

            case LoginRejected:
                response = new SoupTCPLoginRejectedResponse(bodyLength);
                break;

            case SequencedData:
                response = new SoupTCPSequencedDataResponse(bodyLength);
                break;

            case EndOfSession:
                response = new SoupTCPEndOfSessionResponse(bodyLength);
                break;

            // A packet type with no case here is logged as a warning and gives null, so callers
            // must handle a null response.
            default:
                log.warn("Message type not recognized " + msgType);
                response = null;

        }

        return response;
    }

    /**
     * Every ITCHMessageTypes constant has a case below, so null comes only from the default. A
     * null msgType throws NullPointerException, which means a null result from getByType must be
     * checked before calling this.
     */
    public static ITCHMessage getITCHMsgByType(ITCHMessageTypes msgType)
    {
        ITCHMessage response;
        switch (msgType)
        {
            case SecondsMessage:
                response = new ITCHSecondsMessage();
                break;

            case SystemEvent:
                response = new ITCHSystemEventMessage();
                break;

            case OrderBookState:
                response = new ITCHOrderBookStateMessage();
                break;

            case AddOrder:
            case AddOrderMPID:
                // Both add-order kinds share one class, and msgType is passed in so the message
                // keeps which of the two it is.
                response = new ITCHAddOrderMessage(msgType);
                break;

            case OrderExecuted:
                response = new ITCHOrderExecutedMessage();
                break;

            case OrderExecutedWithPrice:
                response = new ITCHOrderExecutedWithPriceMessage();
                break;

            case OrderReplace:
                response = new ITCHOrderReplaceMessage();
                break;

            case OrderDelete:
                response = new ITCHOrderDeleteMessage();
                break;

            case Trade:
                response = new ITCHTradeMessage();
                break;

            case EquilibriumPriceUpdate:
                response = new ITCHEquilibriumPriceUpdateMessage();
                break;

            case EndOfSnapshot:
                response = new ITCHEndOfSnapshotMessage();
                break;

            case OrderBookDirectory:
                response = new ITCHOrderBookDirectoryMessage();
                break;

            case CombinationOrderBookLeg:
                response = new ITCHCombinationOrderBookMessage();
                break;

            case TickSize:
                response = new ITCHTickSizeMessage();
                break;

            case OpenInterest:
                response = new ITCHOpenInterestMessage();
                break;

            case PriceMessage:
                response = new ITCHPriceMessage();
                break;

            case BrokenTrade:
                response = new ITCHBrokenTradeMessage();
                break;

            case ReportedTrade:
                response = new ITCHReportedTradeMessage();
                break;

            case QuoteRequest:
                response = new ITCHQuoteRequestMessage();
                break;

            default:
                // No current constant reaches this branch; it returns null for any constant added
                // later without a case.
                response = null;

        }

        return response;
    }

}
