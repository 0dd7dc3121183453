/*
 * Marks the end of a snapshot and carries a sequence number kept as raw characters, with binary,
 * text, log and copy conversions.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHEndOfSnapshotMessage extends ITCHMessage
{
    /**
     * deSerialize replaces this 20-char initial array with one sized to its input.
     */
    public char[] sequenceNum = new char[20];

    public ITCHEndOfSnapshotMessage()
    {
        msgType = ITCHMessageTypes.EndOfSnapshot.getId();
    }

    /**
     * Reads no timestamp: every remaining byte becomes one char, so 8 remaining bytes give an
     * 8-char sequenceNum and an empty buffer gives an empty array.
     */
    @Override
    public void deSerialize(ByteBuffer content)
    {
        sequenceNum = new char[content.remaining()];
        for (int i=0; i<sequenceNum.length; i++)
        {
            sequenceNum[i]=(char)content.get();
        }
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toString());

        str.append("sequenceNum=");
        str.append(sequenceNum);
        str.append(LOG_FLD_DELIMITER);

        return str.toString();
    }

    @Override
    public ITCHMessage copy()
    {
        ITCHEndOfSnapshotMessage message = new ITCHEndOfSnapshotMessage();

        ITCHMessage.copy(this, message);

        message.sequenceNum = Arrays.copyOf(this.sequenceNum, this.sequenceNum.length);

        return message;
    }

    @Override
    public void deSerialize(String content)
    {
        this.sequenceNum = content.toCharArray();
    }

    /**
     * Writes the type char followed directly by the sequence characters, with no delimiter between
     * them.
     */
    @Override
    public String toInternalMessageString()
    {
        StringBuilder str = new StringBuilder();

        str.append(super.toInternalMessageString());
        str.append(this.sequenceNum);

        return str.toString();
    }
}

/*
            +++++++++++++++++++
            End of Snapshot
            +++++++++++++++++++
     */
