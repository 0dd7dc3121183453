/*
 * Describes one element of the instrument-status array: an embedded series, two 16-bit counters,
 * an 80-character warning message and a 16-bit level. Then come date and time strings for the
 * actual and the next planned start, and two filler characters. Date strings take 8 characters and
 * time strings 6. The fields enter init in declaration order, which fixes their offsets inside
 * each array slot. The containing array reserves nine of these, so a width change here also moves
 * every later slot.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * See OmnetInstrumentStatusInfo.
 */
public class OmnetInstrumentStatusInfoItem extends Structure {

    public OmnetSeries series;
    /**
     * Unsigned 16-bit, so the seconds count runs from 0 to 65535.
     */
    public UInt16 secondsToStateChange;
    public UInt16 stateNumber;
    public AnsiString warningMessage;
    public UInt16 stateLevel;
    public AnsiString actualStartDate;
    public AnsiString actualStartTime;
    public AnsiString nextPlannedStartDate;
    public AnsiString nextPlannedStartTime;
    public AnsiString filler;

    {
        series = new OmnetSeries();
        secondsToStateChange = new UInt16();
        stateNumber = new UInt16();
        warningMessage = new AnsiString(80);
        stateLevel = new UInt16();
        actualStartDate = new AnsiString(8);
        actualStartTime = new AnsiString(6);
        nextPlannedStartDate = new AnsiString(8);
        nextPlannedStartTime = new AnsiString(6);
        filler = new AnsiString(2); // alignment

        // Registered in declaration order. The two-character filler closes the layout after the
        // last time string.
        init(new Parameter[]{
                series,
                secondsToStateChange,
                stateNumber,
                warningMessage,
                stateLevel,
                actualStartDate,
                actualStartTime,
                nextPlannedStartDate,
                nextPlannedStartTime,
                filler,
        });
    }

    public Object clone() {
        OmnetInstrumentStatusInfoItem clone = new OmnetInstrumentStatusInfoItem();
        clone.initFrom(this);
        return clone;
    }

    /**
     * The filler is not printed, so the text ends at nextPlannedStartTime.
     */
    public String toString() {
        return "OmnetInstrumentStatusInfoItem{" +
                "series=" + series +
                ", secondsToStateChange=" + secondsToStateChange +
                ", stateNumber=" + stateNumber +
                ", warningMessage=" + warningMessage +
                ", stateLevel=" + stateLevel +
                ", actualStartDate=" + actualStartDate +
                ", actualStartTime=" + actualStartTime +
                ", nextPlannedStartDate=" + nextPlannedStartDate +
                ", nextPlannedStartTime=" + nextPlannedStartTime +
                '}';
    }
}
