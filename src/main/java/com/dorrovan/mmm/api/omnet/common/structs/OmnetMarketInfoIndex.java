/*
 * Maps a native index market block: six signed 32-bit values, namely high, low and last price, two
 * change fields and pointsOfMovement. Two 14-character date-time strings follow. They are
 * registered with init in that order, so the strings always follow the numbers in native memory.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetMarketInfoIndex extends Structure {

    public Int32 highPrice;
    public Int32 lowPrice;
    public Int32 lastPrice;
    /**
     * The change fields are signed Int32, so they can carry negative values.
     */
    public Int32 changePrevious;
    public Int32 changeYesterday;
    public Int32 pointsOfMovement;
    public AnsiString dateTimeOfDist;
    public AnsiString dateTimeOfComp;


    {
        highPrice = new Int32();
        lowPrice = new Int32();
        lastPrice = new Int32();
        changePrevious = new Int32();
        changeYesterday = new Int32();
        pointsOfMovement = new Int32();
        dateTimeOfDist = new AnsiString(14);
        dateTimeOfComp = new AnsiString(14);

        // The six Int32 fields take 24 bytes ahead of the strings. Moving the strings forward in
        // this array would shift every numeric offset.
        init(new Parameter[]{
                highPrice,
                lowPrice,
                lastPrice,
                changePrevious,
                changeYesterday,
                pointsOfMovement,
                dateTimeOfDist,
                dateTimeOfComp,
                }
        );
    }

    public Object clone() {
        OmnetMarketInfoIndex clone = new OmnetMarketInfoIndex();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetMarketInfoIndex{" +
                "highPrice=" + highPrice +
                ", lowPrice=" + lowPrice +
                ", lastPrice=" + lastPrice +
                ", changePrevious=" + changePrevious +
                ", changeYesterday=" + changeYesterday +
                ", pointsOfMovement=" + pointsOfMovement +
                ", dateTimeOfDist=" + dateTimeOfDist +
                ", dateTimeOfComp=" + dateTimeOfComp +
                '}';
    }
}
