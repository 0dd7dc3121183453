/*
 * Maps one leg of a combination: a series, a 16-bit ratio and two one-character fields.
 * OmnetComboItem builds its four-slot member array from an instance of it, and clone rebuilds one
 * through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class OmnetComboMember extends Structure {

    public OmnetSeries series = new OmnetSeries();
    public UInt16 ratio = new UInt16();
    public Char opIfBuy = new Char();
    public Char opIfSell = new Char();

    public OmnetComboMember() {
        // The order passed to init sets the native layout. Reordering it changes which bytes each
        // field reads.
        init(new Parameter[]{series, ratio, opIfBuy, opIfSell});
    }

    public Object clone() {
        OmnetComboMember newInstance = new OmnetComboMember();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetComboMember{" +
                "series=" + series +
                ", ratio=" + ratio +
                ", opIfBuy=" + opIfBuy +
                ", opIfSell=" + opIfSell +
                '}';
    }
}
