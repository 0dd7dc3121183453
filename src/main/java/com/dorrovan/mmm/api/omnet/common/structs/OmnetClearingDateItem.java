/*
 * Maps one clearing-date entry: a series, three 8-character date strings, a one-character flag and
 * a 3-byte filler. OmnetClearingDate builds its 1000-slot array from an instance of it, and clone
 * rebuilds one through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetClearingDateItem extends Structure {

    public OmnetSeries series = new OmnetSeries();
    public AnsiString clearingDate = new AnsiString(8);
    public AnsiString nextClearingDate = new AnsiString(8);
    public AnsiString prevClearingDate = new AnsiString(8);
    public Char traClNextDay = new Char();
    public AnsiString filler = new AnsiString(3);

    public OmnetClearingDateItem() {
        // The array order sets the native layout. The filler takes its bytes there but is left out
        // of toString.
        init(new Parameter[]{series, clearingDate, nextClearingDate, prevClearingDate, traClNextDay, filler});
    }

    public Object clone() {
        OmnetClearingDateItem newInstance = new OmnetClearingDateItem();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetClearingDateItem{" +
                "series=" + series +
                ", clearingDate=" + clearingDate +
                ", nextClearingDate=" + nextClearingDate +
                ", prevClearingDate=" + prevClearingDate +
                ", traClNextDay=" + traClNextDay +
                '}';
    }
}
