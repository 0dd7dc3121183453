/*
 * Carries a broken-trade notice identified by matchId, read from the binary feed, logged and
 * copied.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHBrokenTradeMessage extends ITCHMessage
{
    public long matchId;

    public ITCHBrokenTradeMessage()
    {
        msgType = ITCHMessageTypes.BrokenTrade.getId();
    }

    /**
     * Reads 12 bytes, an int timestamp then a long matchId; anything after them stays unread in
     * the buffer.
     */
    @Override
    public void deSerialize(ByteBuffer content)
    {
        nanoseconds = content.getInt();
        matchId = content.getLong();
    }

    /**
     * Extends the base log string, e.g. nanoseconds=5|matchId=9| after the base part.
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toString());

        str.append("nanoseconds=");
        str.append(nanoseconds);
        str.append(LOG_FLD_DELIMITER);
        str.append("matchId=");
        str.append(matchId);
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    /**
     * The base copy covers type, sequence number and timestamp; only matchId is added here.
     */
    @Override
    public ITCHMessage copy()
    {
        ITCHBrokenTradeMessage message = new ITCHBrokenTradeMessage();

        ITCHMessage.copy(this, message);

        message.matchId = matchId;

        return message;
    }
}

/*
            +++++++++++++
            Broken Trade
            +++++++++++++
     */
