/*
 * Maps a deal broadcast: a broadcast type, the series, a match timestamp, counters for sequence,
 * price and quantity, single-byte flags, a trade condition, and a fixed array of per-order deal
 * entries. The one-byte items member says how many entries are filled. The constructor registers
 * all members with init in that order. toString prints the header and then only the counted
 * entries, and clone copies through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetDealUser extends Structure {

    public OmnetBroadcastType broadcastType = new OmnetBroadcastType();
    public OmnetSeries series = new OmnetSeries();
    public OmnetTimeSpec timestampMatch = new OmnetTimeSpec();
    public UInt32 sequenceNumber = new UInt32();
    public Int32 dealPrice = new Int32();
    public Int32 dealQuantity = new Int32();
    public UInt16 segmentNumber = new UInt16();
    public UInt8 hiddenPrice = new UInt8();
    public UInt8 extState = new UInt8();
    /**
     * items is an unsigned byte, so it can count up to 255, while the array below has 100 slots.
     * The count is expected to stay within those slots.
     */
    public UInt8 items = new UInt8();
    /**
     * filler is a single Char kept in the layout between items and tradeCondition, and it is not
     * printed.
     */
    public Char filler = new Char();
    public UInt16 tradeCondition = new UInt16();
    /**
     * The array always takes 100 slots in the layout, regardless of the count.
     */
    public ComplexArray dealUserItems = new ComplexArray(new OmnetDealUserItem(), 100);

    public OmnetDealUser() {
        init(new Parameter[]{broadcastType, series, timestampMatch, sequenceNumber, dealPrice,
                dealQuantity, segmentNumber, hiddenPrice, extState, items, filler, tradeCondition, dealUserItems});
    }

    public Object clone() {
        OmnetDealUser newInstance = new OmnetDealUser();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetDealUser{" +
                "broadcastType=" + broadcastType +
                ", series=" + series +
                ", timeStampMatch=" + timestampMatch +
                ", sequenceNumber=" + sequenceNumber +
                ", dealPrice=" + dealPrice +
                ", dealQuantity=" + dealQuantity +
                ", segmentNumber=" + segmentNumber +
                ", hiddenPrice=" + hiddenPrice +
                ", extState=" + extState +
                ", items=" + items +
                ", tradeCondition=" + tradeCondition +
                ", dealUserItems=" + itemsToString() +
                '}';
    }

    private String itemsToString() {
        StringBuffer sb = new StringBuffer();
        // The loop reads the count from items. A value of 2 prints two entries, each followed by a
        // newline, and 0 prints nothing.
        int size = (int) items.getValue();
        for (int i = 0; i < size; i++) {
            sb.append(dealUserItems.getElement(i).toString()).append("\n");
        }

        return sb.toString();
    }
}
