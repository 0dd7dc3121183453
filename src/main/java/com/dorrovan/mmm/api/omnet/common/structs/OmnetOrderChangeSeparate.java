/*
 * Maps a native per-order change record. It holds a series, a quad-word order number, signed
 * 32-bit quantity and total volume, single-byte bidOrAsk and changeReason fields, and two filler
 * characters. Nested originator trading code and time spec structures come last. The fields enter
 * init in declaration order, which sets their native offsets. toString prints every field except
 * the filler.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetOrderChangeSeparate extends Structure {


    public OmnetSeries series;
    public OmnetQuadWord orderNumber;
    public Int32 mpQuantity;
    public Int32 totalVolume;
    /**
     * These two one-byte fields precede the filler. Each holds only 0 to 255.
     */
    public UInt8 bidOrAsk;
    public UInt8 changeReason;
    public AnsiString filler;
    public OmnetOriginatorTradingCode originatorTradingCode;
    public OmnetTimeSpec timeSpec;

    {
        series = new OmnetSeries();
        orderNumber = new OmnetQuadWord();
        mpQuantity = new Int32();
        totalVolume = new Int32();
        bidOrAsk = new UInt8();
        changeReason = new UInt8();
        // The filler sits between changeReason and originatorTradingCode. Removing it would shift
        // both trailing nested structures.
        filler = new AnsiString(2);
        originatorTradingCode = new OmnetOriginatorTradingCode();
        timeSpec = new OmnetTimeSpec();

        init(new Parameter[]{
                series,
                orderNumber,
                mpQuantity,
                totalVolume,
                bidOrAsk,
                changeReason,
                filler,
                originatorTradingCode,
                timeSpec
                }
        );
    }

    public Object clone() {
        OmnetOrderChangeSeparate clone = new OmnetOrderChangeSeparate();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        // The filler is left out, so changeReason is followed directly by originatorTradingCode.
        return "OmnetOrderChangeSeparate{" +
                "series=" + series +
                ", orderNumber=" + orderNumber +
                ", mpQuantity=" + mpQuantity +
                ", totalVolume=" + totalVolume +
                ", bidOrAsk=" + bidOrAsk +
                ", changeReason=" + changeReason +
                ", originatorTradingCode=" + originatorTradingCode +
                ", timeSpec=" + timeSpec +
                '}';
    }
}
