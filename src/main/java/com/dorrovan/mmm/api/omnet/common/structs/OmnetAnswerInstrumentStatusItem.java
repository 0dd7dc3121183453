/*
 * Pairs a series structure with two unsigned 16-bit state values in one native record, with the
 * usual registration, copy and print methods.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class OmnetAnswerInstrumentStatusItem extends Structure {
    public OmnetSeries series = new OmnetSeries();
    public UInt16 stateNumber = new UInt16();
    public UInt16 stateLevel = new UInt16();

    public OmnetAnswerInstrumentStatusItem() {
        // The registration order series, stateNumber, stateLevel is the native layout; both state
        // values are unsigned 16-bit, so each ranges from 0 to 65535.
        init(new Parameter[]{
                series,
                stateNumber,
                stateLevel,
        });
    }

    public Object clone() {
        final OmnetAnswerInstrumentStatusItem answerInstrumentStatusItem = new OmnetAnswerInstrumentStatusItem();
        answerInstrumentStatusItem.initFrom(this);
        return answerInstrumentStatusItem;
    }

    public String toString() {
        return "OmnetAnswerInstrumentStatusItem{" +
                "series=" + series +
                ", stateNumber=" + stateNumber +
                ", stateLevel=" + stateLevel +
                '}';
    }
}
