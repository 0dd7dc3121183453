/*
 * Describes a give-up member as a two-character country id, a five-character customer field and a
 * one-character filler, in that native order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetGiveUpMember extends Structure {

    public AnsiString countryId;
    public AnsiString exCustomer;
    public Char filler;

    {
        countryId = new AnsiString(2);
        exCustomer = new AnsiString(5);
        filler = new Char();

        init(new Parameter[]{
                countryId,
                exCustomer,
                filler
        });
    }

    public Object clone() {
        OmnetGiveUpMember clone = new OmnetGiveUpMember();
        clone.initFrom(this);
        return clone;
    }

    /**
     * The filler is left out. The text ends with a newline, so any structure that embeds this one
     * breaks its own toString line right after it.
     */
    public String toString() {
        return "OmnetGiveUpMember{" +
                "countryId=" + countryId +
                ", exCustomer=" + exCustomer +
                "}\n";
    }
}
