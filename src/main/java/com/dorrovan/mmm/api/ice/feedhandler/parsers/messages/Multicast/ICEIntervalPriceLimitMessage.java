/*
 * Decodes an interval price limit notification for a market: hold type, notification time,
 * direction, hold duration, and upper and lower limits, 34 bytes in all. deSerialize fills these
 * fields and then calls the base read. getMessage builds a readable sentence, converting the
 * limits through ICEMessageUtil for the given Tradable. toString prints the raw values, and copy
 * duplicates them.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;

import java.nio.ByteBuffer;

import org.joda.time.DateMidnight;

public class ICEIntervalPriceLimitMessage extends ICEMulticastMessage {

    public char IPLHoldType;
    public long notificationDateTime;
    public char isUp;
    public int IPLHoldDuration;
    public long IPLUp;
    public long IPLDown;

    public ICEIntervalPriceLimitMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.IntervalPriceLimitNotification.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        marketId = content.getInt();
        IPLHoldType = (char) content.get();
        notificationDateTime = content.getLong();
        isUp = (char) content.get();
        IPLHoldDuration = content.getInt();
        IPLUp = content.getLong();
        IPLDown = content.getLong();
        super.deSerialize(content);
    }

    /**
     * Only hold type 'S' is reported as a start, with direction and both bounds; any other value
     * is reported as an end with no prices.
     */
    public String getMessage(Tradable tradable) {
        StringBuilder str = new StringBuilder();
        // Joda's DateMidnight reads the long as epoch milliseconds and rounds down to midnight in
        // the default zone, so the time of day drops out of the text.
        str.append("IPL received at ").append(new DateMidnight(notificationDateTime));
        str.append(" For Market Id: ").append(marketId);
        if (this.IPLHoldType == 'S') {
            str.append(", IPL Hold type: Start");
            // isUp is appended as its raw character, not as a boolean.
            str.append(", Is violation up: ").append(isUp);
            // Both bounds use the Order denominator type; toString, by contrast, shows IPLUp and
            // IPLDown unconverted.
            str.append(", IPL Upper bound: ").append(ICEMessageUtil.convertICEPriceFromFeed(this.IPLUp, tradable, ICEMessageUtil.ICEDenominatorType.Order));
            str.append(", IPL Lower bound: ").append(ICEMessageUtil.convertICEPriceFromFeed(this.IPLDown, tradable, ICEMessageUtil.ICEDenominatorType.Order));
        } else {
            str.append(", IPL Hold type: End");
        }
        return str.toString();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("IPLHoldType=").append(IPLHoldType).append("|");
        str.append("notificationDateTime=").append(notificationDateTime).append("|");
        str.append("isUp=").append(isUp).append("|");
        str.append("IPLHoldDuration=").append(IPLHoldDuration).append("|");
        str.append("IPLUp=").append(IPLUp).append("|");
        str.append("IPLDown=").append(IPLDown).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEIntervalPriceLimitMessage message = new ICEIntervalPriceLimitMessage(this.msgBodyLength);
        ICEMulticastMessage.copy(this,message);
        message.IPLHoldType = this.IPLHoldType;
        message.notificationDateTime = this.notificationDateTime;
        message.isUp = this.isUp;
        message.IPLHoldDuration = this.IPLHoldDuration;
        message.IPLUp = this.IPLUp;
        message.IPLDown = this.IPLDown;
        return message;
    }
}
