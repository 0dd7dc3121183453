/*
 * Maps a native order record. It embeds series, tradingCode, orderVar, userCode and giveUpMember
 * structures. After them come a 32-character exchange-info string, a 32-bit order index, a 16-bit
 * transaction number, a one-byte change reason and a one-character filler. The nested structures
 * come first in the init array, so their sizes decide where every scalar field starts. toString
 * relies on each nested structure's own toString.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetOrder extends Structure {

    public OmnetSeries series;
    public OmnetTradingCode tradingCode;
    public OmnetOrderVar orderVar;
    public OmnetUserCode userCode;
    public OmnetGiveUpMember giveUpMember;
    public AnsiString exchangeInfo;
    public UInt32 orderIndex;
    public UInt16 transactionNumber;
    public UInt8 changeReason;
    public Char filler;

    {
        series = new OmnetSeries();
        tradingCode = new OmnetTradingCode();
        orderVar = new OmnetOrderVar();
        userCode = new OmnetUserCode();
        giveUpMember = new OmnetGiveUpMember();
        exchangeInfo = new AnsiString(32);
        orderIndex = new UInt32();
        transactionNumber = new UInt16();
        changeReason = new UInt8();
        filler = new Char();

        init(new Parameter[]{
                series,
                tradingCode,
                orderVar,
                userCode,
                giveUpMember,
                exchangeInfo,
                orderIndex,
                transactionNumber,
                changeReason,
                filler
        });
    }

    public Object clone() {
        OmnetOrder clone = new OmnetOrder();
        clone.initFrom(this);
        return clone;
    }

    /**
     * The give-up member's text ends in a newline, so the printed order breaks its line after
     * giveUpMember. The filler is not printed.
     */
    public String toString() {
        return "OmnetOrder{" +
                "series=" + series +
                ", tradingCode=" + tradingCode +
                ", orderVar=" + orderVar +
                ", userCode=" + userCode +
                ", giveUpMember=" + giveUpMember +
                ", exchangeInfo=" + exchangeInfo +
                ", orderIndex=" + orderIndex +
                ", transactionNumber=" + transactionNumber +
                ", changeReason=" + changeReason +
                '}';
    }
}
