/*
 * Maps a native market-information block: four signed 32-bit prices, and three unsigned 32-bit
 * fields for volume, turnover and number of deals. A six-character time string, a one-character
 * trend indicator and a one-byte deal source follow. init takes them in declaration order, which
 * sets their native offsets. clone and toString build on that layout.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetMarketInfoBase extends Structure {

    /**
     * The prices are signed Int32 and can carry negative values. The three counters below are
     * unsigned UInt32 and cannot.
     */
    public Int32 openingPrice;
    public Int32 highPrice;
    public Int32 lowPrice;
    public Int32 lastPrice;
    public UInt32 volume;
    public UInt32 turnover;
    public UInt32 numberOfDeals;
    public AnsiString time;
    public Char trendIndicator;
    /**
     * dealSource has package access only, unlike the other fields. It is still registered with
     * init and printed by toString.
     */
    UInt8 dealSource;

    {
        openingPrice = new Int32();
        highPrice = new Int32();
        lowPrice = new Int32();
        lastPrice = new Int32();
        volume = new UInt32();
        turnover = new UInt32();
        numberOfDeals = new UInt32();
        time = new AnsiString(6);
        trendIndicator = new Char();
        dealSource = new UInt8();

        // The first seven fields take 4 bytes each, so 28 bytes come before the time string.
        init(new Parameter[]{
                openingPrice,
                highPrice,
                lowPrice,
                lastPrice,
                volume,
                turnover,
                numberOfDeals,
                time,
                trendIndicator,
                dealSource,
                }
        );
    }

    public Object clone() {
        OmnetMarketInfoBase clone = new OmnetMarketInfoBase();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetMarketInfoBase{" +
                "openingPrice=" + openingPrice +
                ", highPrice=" + highPrice +
                ", lowPrice=" + lowPrice +
                ", lastPrice=" + lastPrice +
                ", volume=" + volume +
                ", turnover=" + turnover +
                ", numberOfDeals=" + numberOfDeals +
                ", time=" + time +
                ", trendIndicator=" + trendIndicator +
                ", dealSource=" + dealSource +
                '}';
    }
}
