/*
 * Describes one leg of a combination order book, with the combination's id, the leg's order book
 * id, its side and its ratio, decoded from the binary feed, logged and copied.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHCombinationOrderBookMessage extends ITCHMessage
{
    public int combinationOrderBookId;
    public int legOrderBookId;
    public char legSide;
    public int legRatio;

    public ITCHCombinationOrderBookMessage()
    {
        msgType = ITCHMessageTypes.CombinationOrderBookLeg.getId();
    }

    /**
     * Reads 17 bytes: int nanoseconds, int combinationOrderBookId, int legOrderBookId, one legSide
     * byte widened to char, and int legRatio.
     */
    @Override
    public void deSerialize(ByteBuffer content)
    {
        nanoseconds = content.getInt();
        combinationOrderBookId = content.getInt();
        legOrderBookId = content.getInt();
        legSide = (char) content.get();
        legRatio = content.getInt();
    }

    /**
     * Extends the base log string with each field as name=value followed by a pipe.
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toString());

        str.append("nanoseconds=");
        str.append(nanoseconds);
        str.append(LOG_FLD_DELIMITER);
        str.append("combinationOrderBookId=");
        str.append(combinationOrderBookId);
        str.append(LOG_FLD_DELIMITER);
        str.append("legOrderBookId=");
        str.append(legOrderBookId);
        str.append(LOG_FLD_DELIMITER);
        str.append("legSide=");
        str.append(legSide);
        str.append(LOG_FLD_DELIMITER);
        str.append("legRatio=");
        str.append(legRatio);
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    /**
     * Copies the four leg fields after the base copy of type, sequence number and timestamp; all
     * of them are primitives, so the copy shares no state with this message.
     */
    @Override
    public ITCHMessage copy()
    {
        ITCHCombinationOrderBookMessage message = new ITCHCombinationOrderBookMessage();

        ITCHMessage.copy(this, message);

        message.combinationOrderBookId = combinationOrderBookId;
        message.legOrderBookId = legOrderBookId;
        message.legSide = legSide;
        message.legRatio = legRatio;

        return message;
    }
}

/*
            +++++++++++++++++++++++++++++
            Combination Order Book Leg
            +++++++++++++++++++++++++++++
     */
