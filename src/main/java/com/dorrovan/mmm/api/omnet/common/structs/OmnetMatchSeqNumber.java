/*
 * Maps a native match sequence record: three unsigned 32-bit fields followed by two unsigned
 * 16-bit fields, 16 bytes in all, registered in declaration order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;

public class OmnetMatchSeqNumber extends Structure {

    public UInt32 seqNumber;
    public UInt32 dealCount;
    public UInt32 dealIdx;
    public UInt16 mpInstance;
    /**
     * businessDate is a 16-bit unsigned number from 0 to 65535, not a date string.
     */
    public UInt16 businessDate;

    {
        seqNumber = new UInt32();
        dealCount = new UInt32();
        dealIdx = new UInt32();
        mpInstance = new UInt16();
        businessDate = new UInt16();


        // The 32-bit fields come first, so mpInstance sits at offset 12 and businessDate at offset
        // 14.
        init(new Parameter[]{
                seqNumber,
                dealCount,
                dealIdx,
                mpInstance,
                businessDate,
                }
        );
    }

    public Object clone() {
        OmnetMatchSeqNumber clone = new OmnetMatchSeqNumber();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetMatchSeqNumber{" +
                "seqNumber=" + seqNumber +
                ", dealCount=" + dealCount +
                ", dealIdx=" + dealIdx +
                ", mpInstance=" + mpInstance +
                ", businessDate=" + businessDate +
                '}';
    }
}
