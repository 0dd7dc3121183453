/*
 * Abstract base for feed messages, holding the header's one-character type and body length;
 * subclasses must supply serialize, may override the empty deSerialize, and inherit a
 * pipe-delimited toString and a helper copying both header fields.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages;

import java.nio.ByteBuffer;

public abstract class ICEMessage
{
    public char messageType;
    public short msgBodyLength;
    public static final short HEADER_LENGTH = 3;
    
    public ICEMessage()
    {
        // A space marks the type as unset, rather than the NUL default a char field would hold.
        this.messageType = ' ';
    }
    
    public void deSerialize(ByteBuffer content)
    {
    }

    public abstract ByteBuffer serialize();

    public void setMsgLength(short msgLength)
    {
        this.msgBodyLength = msgLength;
    }

    protected static final String LOG_FLD_DELIMITER = "|";
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();
        str.append("MessageType=");
        str.append(this.messageType);
        str.append(LOG_FLD_DELIMITER);
        str.append("MessageBodyLength=");
        str.append(this.msgBodyLength);
        str.append(LOG_FLD_DELIMITER);
        
        return str.toString();
    }
    

    protected static void copy(ICEMessage from, ICEMessage to) 
    {
        to.messageType = from.messageType;
        to.msgBodyLength = from.msgBodyLength;
    }
}
