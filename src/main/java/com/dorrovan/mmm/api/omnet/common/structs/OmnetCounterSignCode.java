/*
 * Maps a counter-sign code as three fixed-width character strings of 2, 5 and 5 characters.
 * OmnetClientTradeAPI embeds it inline, and clone rebuilds it through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetCounterSignCode extends Structure {

    public AnsiString countryId = new AnsiString(2);
    public AnsiString exCustomer = new AnsiString(5);
    public AnsiString userId = new AnsiString(5);

    public OmnetCounterSignCode() {
        // Because the record is just these three strings, changing any width changes the size of
        // every structure that embeds it.
        init(new Parameter[]{countryId, exCustomer, userId});
    }

    public Object clone() {
        OmnetCounterSignCode newInstance = new OmnetCounterSignCode();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetCounterSignCode{" +
                "countryId=" + countryId +
                ", exCustomer=" + exCustomer +
                ", userId=" + userId +
                '}';
    }
}
