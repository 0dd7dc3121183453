/*
 * Maps one side of a deal: the order number, dealt and remaining quantities, two one-byte codes,
 * two 16-bit codes and a 2-byte filler. OmnetDealUser builds its 100-slot array from an instance
 * of it, and clone rebuilds one through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetDealUserItem extends Structure {

    /**
     * orderNumber is an OmnetQuadWord passed to init like the other members, so its contents lie
     * inline at the start of the entry.
     */
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public Int32 dealQuantity = new Int32();
    public Int32 remQuantity = new Int32();
    public UInt8 bidOrAsk = new UInt8();
    public UInt8 dealSource = new UInt8();
    public UInt16 block = new UInt16();
    public UInt16 exchangeOrderType = new UInt16();
    /**
     * filler closes the layout and is the only member toString leaves out.
     */
    public AnsiString filler = new AnsiString(2);

    public OmnetDealUserItem() {
        init(new Parameter[]{orderNumber, dealQuantity, remQuantity, bidOrAsk, dealSource, block, exchangeOrderType, filler});
    }

    public Object clone() {
        OmnetDealUserItem newInstance = new OmnetDealUserItem();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetDealUserItem{" +
                "orderNumber=" + orderNumber +
                ", dealQuantity=" + dealQuantity +
                ", remQuantity=" + remQuantity +
                ", bidOrAsk=" + bidOrAsk +
                ", dealSource=" + dealSource +
                ", block=" + block +
                ", exchangeOrderType=" + exchangeOrderType +
                '}';
    }
}
