/*
 * Holds per-tradable CME state: descriptive attributes, sequence tracking, and a buffer of delta
 * messages with their packet numbers. Callers read and change the public fields directly.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.MessageAndPacketSeqNum;

import java.util.ArrayList;
import java.util.List;

public class CMETradableExt implements TradableExt {

    public int lastMsgReceived = -1;
    public String cmeTradableGroup = null;
    public int depth = -1;
    public String securityDesc = null;
    public String CFICode = null;
    public String maturityDate = null;
    public float displayFactor = 1f;
    public int marketSegmentID = 0;
    public boolean isBase32 = false;
    public int digitsNum = -1;
    public boolean snapshotSent = false;

    public int lastPacketReceived = -1;
    final public List<MessageAndPacketSeqNum> deltaMessages = new ArrayList<MessageAndPacketSeqNum>();
    public int lastDeltaPacketStored = -1;

    /**
     * Restores only lastMsgReceived to -1. The packet counters, snapshotSent and the buffered
     * deltaMessages keep their values.
     */
    public void reset() {
        lastMsgReceived = -1;
    }
}
