/*
 * Reports the open interest for one order book, decoded from the binary feed, logged and copied.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHOpenInterestMessage extends ITCHMessage
{
    public int orderBookId;
    public long openInterest;

    public ITCHOpenInterestMessage()
    {
        msgType = ITCHMessageTypes.OpenInterest.getId();
    }

    /**
     * Reads 16 bytes: int nanoseconds, int orderBookId and long openInterest.
     */
    @Override
    public void deSerialize(ByteBuffer content)
    {
        nanoseconds = content.getInt();
        orderBookId = content.getInt();
        openInterest = content.getLong();
    }

    /**
     * Adds nanoseconds, orderBookId and openInterest to the base log string, each as name=value
     * ending in a pipe.
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toString());

        str.append("nanoseconds=");
        str.append(nanoseconds);
        str.append(LOG_FLD_DELIMITER);
        str.append("orderBookId=");
        str.append(orderBookId);
        str.append(LOG_FLD_DELIMITER);
        str.append("openInterest=");
        str.append(openInterest);
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    /**
     * Type, sequence number and timestamp come from the base copy, and the two fields here are set
     * after it.
     */
    @Override
    public ITCHMessage copy()
    {
        ITCHOpenInterestMessage message = new ITCHOpenInterestMessage();

        ITCHMessage.copy(this, message);

        message.orderBookId = orderBookId;
        message.openInterest = openInterest;

        return message;
    }

}

/*
            +++++++++++++++
            Open Interest
            +++++++++++++++
     */
