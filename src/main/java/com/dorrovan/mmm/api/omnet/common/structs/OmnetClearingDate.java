/*
 * Maps a fixed-size native record holding a transaction type, a low and a high series, a 16- and
 * an 8-character string, and an array of clearing-date entries whose filled length is given by
 * itemsNum. The constructor registers every field with the JNIWrapper structure. clone builds a
 * fresh instance and passes this one to initFrom. toString prints only the entries that the count
 * covers.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class OmnetClearingDate extends Structure {

    public OmnetTransactionType transactionType = new OmnetTransactionType();
    public OmnetSeries partitionLow = new OmnetSeries();
    public OmnetSeries partitionHigh = new OmnetSeries();
    public AnsiString omexVersion = new AnsiString(16);
    public AnsiString businessDate = new AnsiString(8);
    public UInt16 itemsNum = new UInt16();
    public AnsiString filler = new AnsiString(2);
    /**
     * The array always reserves 1000 slots in the layout, whatever itemsNum holds, so the record's
     * size never changes with the number of entries.
     */
    public ComplexArray items = new ComplexArray(new OmnetClearingDateItem(), 1000);

    public OmnetClearingDate() {
        init(new Parameter[]{transactionType, partitionLow, partitionHigh, omexVersion, businessDate, itemsNum, filler, items});
    }

    public Object clone() {
        OmnetClearingDate newInstance = new OmnetClearingDate();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetClearingDate{" +
                "transactionType=" + transactionType +
                ", partitionLow=" + partitionLow +
                ", partitionHigh=" + partitionHigh +
                ", omexVersion=" + omexVersion +
                ", businessDate=" + businessDate +
                ", itemsNum=" + itemsNum +
                ", items=" + itemsToString() +
                '}';
    }

    private String itemsToString() {
        StringBuffer sb = new StringBuffer();
        // Only the first itemsNum slots are printed. A count of 3 gives three entries, each
        // followed by a newline, and a count of 0 gives an empty string. The count is expected to
        // stay within the 1000 slots.
        int size = (int) itemsNum.getValue();

        for (int i = 0; i < size; i++) {
            sb.append(items.getElement(i).toString()).append("\n");
        }

        return sb.toString();
    }
}
