/*
 * Decodes the 26-byte result for one quote inside a mass quote acknowledgement: two 8-byte order
 * ids, two 4-byte statuses and two 1-byte revision flags, read in that order.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public class EuronextMassQuoteEntryResponse  {

    public long buyOrderID;
    public long sellOrderID;
    public int buyStatus;
    public int sellStatus;
    public char buyRevisionFlag;
    public char sellRevisionFlag;

    /**
     * Advances content by exactly 26 bytes, so the parent can read the next entry straight after
     * it.
     */
    public void deSerialize(ByteBuffer content) {
        this.buyOrderID = content.getLong();
        this.sellOrderID = content.getLong();
        this.buyStatus = content.getInt();
        this.sellStatus = content.getInt();
        this.buyRevisionFlag = (char) content.get();
        this.sellRevisionFlag = (char) content.get();
    }

    @Override
    public String toString() {
        return "EuronextMassQuoteEntryResponse{" +
                "buyOrderID=" + buyOrderID +
                ", sellOrderID=" + sellOrderID +
                ", buyStatus=" + buyStatus +
                ", sellStatus=" + sellStatus +
                ", buyRevisionFlag=" + buyRevisionFlag +
                ", sellRevisionFlag=" + sellRevisionFlag +
                '}';
    }
}
