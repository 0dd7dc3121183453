/*
 * Describes one priced entry of a block transaction as a native record: a series, bid and ask
 * order numbers, six signed 32-bit bid and ask amounts, two unsigned 16-bit values, a one-byte
 * order type, a 10-character client field and a one-byte delta quantity. Fields are registered in
 * that order, clone fills a new instance through initFrom, and toString prints all fourteen.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetBlockPriceTransactionItem extends Structure {
    public OmnetSeries series = new OmnetSeries();
    public OmnetQuadWord bidOrderNumber = new OmnetQuadWord();
    public OmnetQuadWord askOrderNumber = new OmnetQuadWord();
    /**
     * Bid and ask values alternate field by field; swapping two of them in the init array would
     * silently exchange bid and ask data in the native record.
     */
    public Int32 bidPremium = new Int32();
    public Int32 askPremium = new Int32();
    public Int32 bidQuantity = new Int32();
    public Int32 askQuantity = new Int32();
    public Int32 bidTotalVolume = new Int32();
    public Int32 askTotalVolume = new Int32();
    public UInt16 blockNum = new UInt16();
    public UInt16 timeValidity = new UInt16();
    /**
     * orderType, exClient and deltaQuantity are one-byte or character fields with no padding field
     * between them, so they sit back to back.
     */
    public UInt8 orderType = new UInt8();
    public AnsiString exClient = new AnsiString(10);
    public UInt8 deltaQuantity = new UInt8();

    public OmnetBlockPriceTransactionItem() {
        // This array is the layout, so it must list the fourteen fields in exactly the native
        // order.
        init(new Parameter[]{
                series,
                bidOrderNumber,
                askOrderNumber,
                bidPremium,
                askPremium,
                bidQuantity,
                askQuantity,
                bidTotalVolume,
                askTotalVolume,
                blockNum,
                timeValidity,
                orderType,
                exClient,
                deltaQuantity,
        });
    }

    public Object clone() {
        final OmnetBlockPriceTransactionItem blockPriceTransactionItem = new OmnetBlockPriceTransactionItem();
        blockPriceTransactionItem.initFrom(this);
        return blockPriceTransactionItem;
    }

    public String toString() {
        return "OmnetBlockPriceTransactionItem{" +
                "series=" + series +
                ", bidOrderNumber=" + bidOrderNumber +
                ", askOrderNumber=" + askOrderNumber +
                ", bidPremium=" + bidPremium +
                ", askPremium=" + askPremium +
                ", bidQuantity=" + bidQuantity +
                ", askQuantity=" + askQuantity +
                ", bidTotalVolume=" + bidTotalVolume +
                ", askTotalVolume=" + askTotalVolume +
                ", blockNum=" + blockNum +
                ", timeValidity=" + timeValidity +
                ", orderType=" + orderType +
                ", exClient=" + exClient +
                ", deltaQuantity=" + deltaQuantity +
                '}';
    }
}
