/*
 * Maps a native last-trade block made of a signed 32-bit price followed by an unsigned 32-bit
 * quantity, 8 bytes in all.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class OmnetMarketInfoTrade extends Structure {


    public Int32 lastTradeReportPrice;
    public UInt32 lastTradeReportQuantity;

    {
        lastTradeReportPrice = new Int32();
        lastTradeReportQuantity = new UInt32();

        // The price must come before the quantity. Swapping them would read each value from the
        // other's four bytes and with the other's signedness.
        init(new Parameter[]{
                lastTradeReportPrice,
                lastTradeReportQuantity
                }
        );
    }

    public Object clone() {
        OmnetMarketInfoTrade clone = new OmnetMarketInfoTrade();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetMarketInfoTrade{" +
                "lastTradeReportPrice=" + lastTradeReportPrice +
                ", lastTradeReportQuantity=" + lastTradeReportQuantity +
                '}';
    }
}
