/*
 * Static helpers shared by the feed parsers: fixed-width character field conversion, two factories
 * that pick an empty message object from a message type, and price scaling by a tradable's
 * denominators. The TCP factory covers only response types and returns null otherwise, while the
 * multicast factory always returns an object, falling back to ICEUnhandledMessage. Each factory
 * passes the header's body length straight to the chosen constructor; filling in the fields is
 * left to the returned object.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEAddModifyOrderMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEAddPriceLevelMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICECancelledTradeMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEChangePriceLevelMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEDeleteOrderMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEDeletePriceLevelMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEIntervalPriceLimitMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketSnapshotMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketSnapshotOrderMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketSnapshotPriceLevelMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketStateChangeMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketStatisticsMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMessageBundleMarker;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEOpenInterestMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEOpenPriceMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEPreOpenPriceIndicatorMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICESettlementPriceMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICESystemTextMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICETradeMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEUnhandledMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEErrorResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEFuturesProductDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEFuturesStrategyDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICELoginResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEOptionsProductDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICETCPHeartbeat;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;

import java.math.BigDecimal;

public class ICEMessageUtil
{
    
    /**
     * Builds a fixed-width field of exactly i chars: a value of that length is returned as is, a
     * shorter one is padded with NUL chars and a longer one is cut. Example: "AB" with i=4 gives
     * A, B, NUL, NUL; "ABCDE" with i=3 gives A, B, C. A null value yields i NULs.
     */
    public static char[] toRawChars(String value, int i)
    {
        if(value == null)
            value = "";
        
        char[] origChars = value.toCharArray();
        
        // Same length returns the array from toCharArray without a second copy.
        if(origChars.length == i)
            return origChars;
        
        char[] chars = new char[i];
        
        // Stops at the shorter of the two lengths; slots past the value keep the array's zero
        // default.
        for(int j=0; j<i && j<origChars.length; j++)
        {
            chars[j] = origChars[j];
        }
        
        return chars;
    }

    /**
     * Copies every char, so NUL padding added by toRawChars stays in the resulting String.
     */
    public static String charToString(char[] value)
    {
        return String.copyValueOf(value);
    }    

    /**
     * Only login, heartbeat, error and the three definition responses get an object; any other
     * type, such as Login or MarketSnapshot, gives null, so callers must check before use.
     */
    public static ICEResponse getResponseByType(ICEMessageTypes msgType, short bodyLength)
    {
        ICEResponse response = null;
        
        // msgType must not be null, as switching on a null enum throws NullPointerException;
        // getByType never returns null.
        switch(msgType)
        {
            case LoginResponse:
                response = new ICELoginResponse(bodyLength);
                break;
            case Heartbeat:
                response = new ICETCPHeartbeat(bodyLength);
                break;
            case ErrorResponse:
                response = new ICEErrorResponse(bodyLength);
                break;
            case FutureDefinitionResponse:
                response = new ICEFuturesProductDefinition(bodyLength);
                break;
            case OptionsDefinitionResponse:
                response = new ICEOptionsProductDefinition(bodyLength);
                break;
            case FuturesStrategyDefinitionResponse:
                response = new ICEFuturesStrategyDefinition(bodyLength);
                break;
                
            default:
                break;
        }
        
        return response;
    }
    
    /**
     * Unlike getResponseByType this never returns null: types with no case here, including TCP
     * ones such as Heartbeat, become ICEUnhandledMessage, which still receives the body length.
     */
    public static ICEMulticastMessage getMCMessageByType(ICEMessageTypes msgType, short bodyLength)
    {
        ICEMulticastMessage message;
        
        switch(msgType)
        {
            case MarketSnapshot:
                message = new ICEMarketSnapshotMessage(bodyLength);
                break;
            case SnapshotOrderMessage:
                message = new ICEMarketSnapshotOrderMessage(bodyLength);
                break;
            case AddModifyOrder:
                message = new ICEAddModifyOrderMessage(bodyLength);
                break;
            case DeleteOrder:
                message = new ICEDeleteOrderMessage(bodyLength);
                break;
            case MessageBundleMarker:
                message = new ICEMessageBundleMarker(bodyLength);
                break;
                
            case SnapshotPriceLevel:
                message = new ICEMarketSnapshotPriceLevelMessage(bodyLength);
                break;
            case AddPriceLevel:
                message = new ICEAddPriceLevelMessage(bodyLength);
                break;
            case ChangePriceLevel:
                message = new ICEChangePriceLevelMessage(bodyLength);
                break;
            case DeletePriceLevel:
                message = new ICEDeletePriceLevelMessage(bodyLength);
                break;

            case Trade:
                message = new ICETradeMessage(bodyLength);
                break;
            case CancelledTrade:
                message = new ICECancelledTradeMessage(bodyLength);
                break;
                
            case MarketStatistics:
                message = new ICEMarketStatisticsMessage(bodyLength);
                break;
            case MarketStateChange:
                message = new ICEMarketStateChangeMessage(bodyLength);
                break;
            case SystemTextMessage:
                message = new ICESystemTextMessage(bodyLength);
                break;
            case OpenInterest:
                message = new ICEOpenInterestMessage(bodyLength);
                break;
            case SettlementPrice:
                message = new ICESettlementPriceMessage(bodyLength);
                break;
            case IntervalPriceLimitNotification:
                message = new ICEIntervalPriceLimitMessage(bodyLength);
                break;
            case OpenPrice:
                message = new ICEOpenPriceMessage(bodyLength);
                break;
            case PreOpenPriceIndicator:
                message = new ICEPreOpenPriceIndicatorMessage(bodyLength);
                break;
                
            default:
                message = new ICEUnhandledMessage(bodyLength);
                break;
        }
        
        return message;
    }
    
    /**
     * Picks which of the tradable's three price denominators is applied; Order also serves as the
     * default branch below.
     */
    public static enum ICEDenominatorType { Order, Deal, Settlement }

    // Shifts the raw feed price left by the tradable's denominator for the given price kind
    public static float convertICEPriceFromFeed(long price,
            com.dalrolio.capital.model.entity.Tradable tradable, ICEDenominatorType denominatorType)
    {
        // BigDecimal keeps the decimal shift exact; precision is only lost at the final float
        // conversion.
        BigDecimal bigDecimalPrice = new BigDecimal(price);
        BigDecimal newPrice;
        // If the tradable's extension is not an ICETradableExt, this unscaled value is returned,
        // e.g. 12345 stays 12345.0.
        float convertedPrice = bigDecimalPrice.floatValue();

        // tradable must not be null, since its ext field is read directly.
        if (tradable.ext instanceof ICETradableExt)
        {
            ICETradableExt ext = (ICETradableExt) tradable.ext;
            int denominator;
            switch (denominatorType)
            {
            case Deal:
                denominator = ext.dealPriceDenominator;
                break;
            case Settlement:
                denominator = ext.settlementPriceDenominator;
                break;
            // Order and any other kind use the order denominator.
            default:
                denominator = ext.orderPriceDenominator;
                break;
            }
            // The denominator counts decimal places: 12345 with denominator 2 gives 123.45, with 0
            // stays 12345, and a negative one moves the point right instead.
            newPrice = bigDecimalPrice.movePointLeft(denominator);
            // floatValue keeps about seven significant digits, so large prices can shift slightly,
            // e.g. 123456789 as a float is 123456792.
            convertedPrice = newPrice.floatValue();
        }

        return convertedPrice;
    }
}
