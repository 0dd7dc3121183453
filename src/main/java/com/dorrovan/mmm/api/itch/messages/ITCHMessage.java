/*
 * Base of the ITCH message types, holding the type char, sequence number and timestamp that each
 * subclass inherits, plus the log string prefix, field copying and text prefix the subclasses
 * build on.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public abstract class ITCHMessage
{
    protected static final String LOG_FLD_DELIMITER = "|";
    protected static final String INTERNAL_MSG_DELIMITER = ",";

    public static final short HEADER_LENGTH = 2;

    /**
     * A space until a subclass constructor sets its own type id.
     */
    public char msgType = ' ';
    public int sequenceNum;
    public int nanoseconds;

    public abstract void deSerialize(ByteBuffer content);

    /**
     * Does nothing by default, so subclasses without a text form leave their fields unchanged.
     */
    public void deSerialize(String content)
    {
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        str.append("sequence=");
        str.append(sequenceNum);
        str.append(LOG_FLD_DELIMITER);
        str.append("msgType=");
        str.append(ITCHMessageTypes.getByType(msgType));
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    public abstract ITCHMessage copy();

    protected static void copy(ITCHMessage from, ITCHMessage to)
    {
        to.msgType = from.msgType;
        to.sequenceNum = from.sequenceNum;
        to.nanoseconds = from.nanoseconds;
    }

    public String toInternalMessageString()
    {
        return String.valueOf(msgType);
    }
}
