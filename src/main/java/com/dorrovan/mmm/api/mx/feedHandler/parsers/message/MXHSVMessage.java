/*
 * Holds one feed message, split into a sequence number, a type and a body, and hands it to its
 * type's parser. The header is the first HEADER_LENGTH characters: a nine-digit sequence number
 * followed by the two-character type code that MXHSVMessageType.getByType resolves. When no
 * timestamp is supplied, the receive time comes from the market clock.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class MXHSVMessage
{
    public int seqNumber;
    public MXHSVMessageType messageType;
    public String body;
    public long timeStamp; // the time when this message was received - not embedded in the message itself

    public static final int SEQ_NUM_LENGTH = 9;
    /**
     * Example: "000000042C rest" gives sequence number 42, type code "C " (OptionTrade) and body
     * "rest".
     */
    public static final int HEADER_LENGTH = SEQ_NUM_LENGTH + 2;

    public MXHSVMessage(String message)
    {
        this(message.substring(0, HEADER_LENGTH), message.substring(HEADER_LENGTH));
    }

    public MXHSVMessage(String header, String body)
    {
        // Integer.valueOf throws NumberFormatException if the first nine characters are not a
        // number, while an unknown type code becomes UnknownMessage and does not fail.
        this(Integer.valueOf(header.substring(0, SEQ_NUM_LENGTH)), MXHSVMessageType
                .getByType(header.substring(SEQ_NUM_LENGTH, HEADER_LENGTH)), body);
    }

    public MXHSVMessage(String header, String body, long timestamp)
    {
        this(Integer.valueOf(header.substring(0, SEQ_NUM_LENGTH)), MXHSVMessageType
                .getByType(header.substring(SEQ_NUM_LENGTH, HEADER_LENGTH)), body, timestamp);
    }

    public MXHSVMessage(int seqNumber2, MXHSVMessageType messageType2, String body2)
    {
        this(seqNumber2, messageType2, body2, MarketTimeManager.instance.getMarketTime());
    }

    public MXHSVMessage(int seqNumber2, MXHSVMessageType messageType2, String body2, long timeStamp)
    {
        seqNumber = seqNumber2;
        messageType = messageType2;
        body = body2;
        this.timeStamp = timeStamp;
    }

    /**
     * Reuses this instance for a new raw message, overwriting all four fields, including the
     * receive time.
     */
    public void setMessage(String message)
    {
        seqNumber = Integer.valueOf(message.substring(0, SEQ_NUM_LENGTH));
        messageType = MXHSVMessageType.getByType(message.substring(SEQ_NUM_LENGTH, HEADER_LENGTH));
        body = message.substring(HEADER_LENGTH);
        timeStamp = MarketTimeManager.instance.getMarketTime();
    }

    public int getSeqNumber()
    {
        return seqNumber;
    }

    public MXHSVMessageType getMessageType()
    {
        return messageType;
    }

    public String getMessageBody()
    {
        return body;
    }

    public Object parseMessage(MXHSVFeedHandler feedHandler)
    {
        return parseMessage(feedHandler, true);
    }

    /**
     * Any exception from the parser is reported with the sequence number and turned into a null
     * result, so it does not propagate to the caller.
     */
    public Object parseMessage(MXHSVFeedHandler feedHandler, boolean assimilateSequence)
    {
        try
        {
            return messageType.getParser().handleMessage(feedHandler, this, assimilateSequence);
        }
        catch (Exception e)
        {
            PlatformUIUtils.reportErrorMsg("MXHSV Parsing error on msg " + getSeqNumber(), e);
            return null;
        }
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public boolean isKeyDefinition()
    {
        return getMessageType().getParser().isKeyDefinition();
    }

    @Override
    public String toString()
    {

        return MXHSVParsingUtils.pad(getSeqNumber()) + getMessageType().getCode() + getMessageBody();
    }

    public boolean isHeartbeat()
    {
        return MXHSVMessageType.Heartbeat.equals(messageType);
    }

    /**
     * Covers six session-control types; Login, Logout and RetransmissionRequest are not among
     * them.
     */
    public boolean isAdministrative()
    {
        return MXHSVMessageType.Heartbeat.equals(messageType)
                || MXHSVMessageType.RetransmissionBegin.equals(messageType)
                || MXHSVMessageType.RetransmissionEnd.equals(messageType)
                || MXHSVMessageType.ErrorMessage.equals(messageType)
                || MXHSVMessageType.LoginAcknowledgement.equals(messageType)
                || MXHSVMessageType.LogoutAcknowledgement.equals(messageType);

    }

}
