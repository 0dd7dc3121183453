/*
 * Handles the snapshot-transmission-end message by calling the feed handler's snapshotTransmitEnd
 * and returning null; the message body is not read.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXSnapshotTransmissionEndMessageParser extends MXHSVFeedEmptyMessageParser
{
    @Override
    protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp)
    {
        feedHandler.snapshotTransmitEnd();
        return null;
    }
}
