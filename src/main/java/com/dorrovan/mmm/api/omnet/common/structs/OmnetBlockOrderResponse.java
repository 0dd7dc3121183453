/*
 * Holds a native block-order response: a broadcast type, an order number, a one-byte item count
 * with padding, and a fixed array of 100 per-item results. Only the first itemsNum entries are
 * meaningful, and toString prints exactly those, one per line.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetBlockOrderResponse extends Structure {
    public OmnetBroadcastType broadcastType = new OmnetBroadcastType();
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public UInt8 itemsNum = new UInt8(); // 100
    /**
     * Three padding bytes after the one-byte itemsNum, so the items array begins four bytes later;
     * toString does not print this field.
     */
    public AnsiString filler = new AnsiString(3);
    public ComplexArray items = new ComplexArray(new OmnetBlockOrderResponseItem(), 100);

    public OmnetBlockOrderResponse() {
        init(new Parameter[]{
                broadcastType,
                orderNumber,
                itemsNum,
                filler,
                items,
        });
    }

    public Object clone() {
        final OmnetBlockOrderResponse blockOrderResponse = new OmnetBlockOrderResponse();
        blockOrderResponse.initFrom(this);
        return blockOrderResponse;
    }

    public String toString() {
        return "OmnetBlockOrderResponse{" +
                "broadcastType=" + broadcastType +
                ", orderNumber=" + orderNumber +
                ", itemsNum=" + itemsNum +
                ", items=" + itemsToString() +
                '}';
    }

    private String itemsToString() {
        final StringBuffer sb = new StringBuffer();
        // itemsNum is unsigned, so the count is never negative; for example, a value of 3 prints
        // elements 0 to 2, and 0 prints nothing.
        final int size = (int) itemsNum.getValue();
        for (int i = 0; i < size; i++) {
            sb.append(items.getElement(i).toString()).append("\n");
        }
        return sb.toString();
    }
}
