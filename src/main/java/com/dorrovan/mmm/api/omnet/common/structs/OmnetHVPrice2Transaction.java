/*
 * Lays out a native price transaction with bid and ask sides. It embeds transaction type, series
 * and give-up member structures. These are followed by paired premium, quantity, total-volume and
 * order-id fields, two 16-bit counters, and fixed-width client, customer and exchange strings. The
 * array passed to init fixes the native offsets, so a field added or moved in the declarations
 * changes nothing until it takes the same position in that array. clone and toString both build on
 * that layout.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetHVPrice2Transaction extends Structure {

    public OmnetTransactionType transactionType;
    public OmnetSeries series;
    public OmnetGiveUpMember giveUpMember;
    public Int32 bidPremium;
    public Int32 askPremium;
    public Int32 bidQuantity;
    public Int32 askQuantity;
    public Int32 bidTotalVolume;
    public Int32 askTotalVolume;
    public UInt16 blockNum;
    public UInt16 timeValidity;
    public OmnetQuadWord bidOrderId;
    public OmnetQuadWord askOrderId;
    public AnsiString exClient;
    public UInt8 orderType;
    public AnsiString customerInfo;
    public AnsiString filler;  // filler 2
    public AnsiString exchangeInfo;

    {
        transactionType = new OmnetTransactionType();
        series = new OmnetSeries();
        giveUpMember = new OmnetGiveUpMember();
        bidPremium = new Int32();
        askPremium = new Int32();
        bidQuantity = new Int32();
        askQuantity = new Int32();
        bidTotalVolume = new Int32();
        askTotalVolume = new Int32();
        blockNum = new UInt16();
        timeValidity = new UInt16();
        bidOrderId = new OmnetQuadWord();
        askOrderId = new OmnetQuadWord();
        exClient = new AnsiString(10);
        orderType = new UInt8();
        customerInfo = new AnsiString(15);
        filler = new AnsiString(2);
        exchangeInfo = new AnsiString(32);

        // Each bid field is followed directly by its ask counterpart. The six Int32 values from
        // bidPremium to askTotalVolume form one 24-byte run after the three nested structures.
        init(new Parameter[]{
                transactionType,
                series,
                giveUpMember,
                bidPremium,
                askPremium,
                bidQuantity,
                askQuantity,
                bidTotalVolume,
                askTotalVolume,
                blockNum,
                timeValidity,
                bidOrderId,
                askOrderId,
                exClient,
                orderType,
                customerInfo,
                filler,
                exchangeInfo,
        });
    }

    /**
     * clone creates a fresh instance, whose initializer builds its own nested structures and
     * registers them, then hands this object to initFrom.
     */
    public Object clone() {
        OmnetHVPrice2Transaction clone = new OmnetHVPrice2Transaction();
        clone.initFrom(this);
        return clone;
    }

    /**
     * filler sits between customerInfo and exchangeInfo in memory but is skipped here, so the
     * printed text shows customerInfo followed directly by exchangeInfo.
     */
    public String toString() {
        return "OmnetHVPrice2Transaction{" +
                "transactionType=" + transactionType +
                ", series=" + series +
                ", giveUpMember=" + giveUpMember +
                ", bidPremium=" + bidPremium +
                ", askPremium=" + askPremium +
                ", bidQuantity=" + bidQuantity +
                ", askQuantity=" + askQuantity +
                ", bidTotalVolume=" + bidTotalVolume +
                ", askTotalVolume=" + askTotalVolume +
                ", blockNum=" + blockNum +
                ", timeValidity=" + timeValidity +
                ", bidOrderId=" + bidOrderId +
                ", askOrderId=" + askOrderId +
                ", exClient=" + exClient +
                ", orderType=" + orderType +
                ", customerInfo=" + customerInfo +
                ", exchangeInfo=" + exchangeInfo +
                '}';
    }
}
