/*
 * Maps a native closing block: a signed 32-bit closing price followed by an unsigned 32-bit open
 * balance, 8 bytes in all.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class OmnetOrderBookLevelsClosing extends Structure {

    public Int32 closingPrice;
    /**
     * Unsigned, so it spans 0 to 4294967295 but cannot hold a negative balance.
     */
    public UInt32 openBalance;

    {
        closingPrice = new Int32();
        openBalance = new UInt32();

        // Field order fixes the offsets: the price at 0 and the balance at 4.
        init(new Parameter[]{
                closingPrice,
                openBalance,
                }
        );
    }

    public Object clone() {
        OmnetOrderBookLevelsClosing clone = new OmnetOrderBookLevelsClosing();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetOrderBookLevelsClosing{" +
                "closingPrice=" + closingPrice +
                ", openBalance=" + openBalance +
                '}';
    }
}
