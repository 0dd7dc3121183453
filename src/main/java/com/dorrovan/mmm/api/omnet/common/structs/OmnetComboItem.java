/*
 * Maps a combination series: the combo series itself, a 32-character id array, a count, a
 * 3-character filler and a fixed block of four member entries. toString prints the count and as
 * many members as it names. clone rebuilds the record through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetComboItem extends Structure {

    public OmnetSeries comboSeries = new OmnetSeries();
    /**
     * The ids are held as a raw Char array, not as an AnsiString, and toString prints the array
     * object as it stands.
     */
    public PrimitiveArray cbsIds = new PrimitiveArray(Char.class, 32);
    public UInt8 itemsCount = new UInt8();
    public PrimitiveArray filler = new PrimitiveArray(Char.class, 3);
    /**
     * Four member slots are always reserved, so the layout has the same size whatever itemsCount
     * says.
     */
    public ComplexArray members = new ComplexArray(new OmnetComboMember(), 4);

    public OmnetComboItem() {
        init(new Parameter[]{comboSeries, cbsIds, itemsCount, filler, members});
    }

    public Object clone() {
        OmnetComboItem newInstance = new OmnetComboItem();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetComboItem{" +
                "comboSeries=" + comboSeries +
                ", cbsIds=" + cbsIds +
                ", itemsCount=" + itemsCount +
                ", members=" + membersToString() +
                '}';
    }

    private String membersToString() {
        // itemsCount decides how many member slots are printed. With 2, two members appear, each
        // followed by a newline. The count is expected to stay at or below four.
        int size = (int) itemsCount.getValue();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < size; i++) {
            sb.append(members.getElement(i)).append("\n");
        }

        return sb.toString();
    }
}
