/*
 * Maps a native instrument record. It holds an embedded series, a 32-bit minimum shown volume and
 * two 16-bit fields, hiddenVolMeth and pubInfId. These are followed by fixed-width id and name
 * strings and two single-byte fields. init takes them in declaration order, which becomes the
 * native order. The nested series comes first, so its size decides where every scalar field
 * starts.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetInstrument extends Structure {

    public OmnetSeries series;
    /**
     * UInt32 spans 0 to 4294967295, so a volume above the signed 32-bit range still reads as
     * positive.
     */
    public UInt32 minShowVol;
    public UInt16 hiddenVolMeth;
    public UInt16 pubInfId;
    public AnsiString intIds;
    public AnsiString name;
    public UInt8 maintainPositions;
    public UInt8 postTradeProc;

    {
        series = new OmnetSeries();
        minShowVol = new UInt32();
        hiddenVolMeth = new UInt16();
        pubInfId = new UInt16();
        // Both strings take the fixed native field widths, char[8] and char[32].
        intIds = new AnsiString(8);
        name = new AnsiString(32);
        maintainPositions = new UInt8();
        postTradeProc = new UInt8();

        // Reordering this array shifts every later offset. Everything after series is placed
        // relative to the end of that nested structure.
        init(new Parameter[]{
                series,
                minShowVol,
                hiddenVolMeth,
                pubInfId,
                intIds,
                name,
                maintainPositions,
                postTradeProc,
        });
    }

    public Object clone() {
        OmnetInstrument clone = new OmnetInstrument();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetInstrument{" +
                "series=" + series +
                ", minShowVol=" + minShowVol +
                ", hiddenVolMeth=" + hiddenVolMeth +
                ", pubInfId=" + pubInfId +
                ", intIds=" + intIds +
                ", name=" + name +
                ", maintainPositions=" + maintainPositions +
                ", postTradeProc=" + postTradeProc +
                '}';
    }
}
