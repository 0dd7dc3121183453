/*
 * Holds a native order-book answer: a header of transaction type, series, order number, item count
 * and a side flag, followed by a fixed block of 1000 item records. Only the first itemsNum entries
 * carry data, and toString relies on that count to print them one per line.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetAnswerTotalOrderBook extends Structure {
    public OmnetTransactionType transactionType = new OmnetTransactionType();
    public OmnetSeries series = new OmnetSeries();
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    /**
     * Number of filled entries in items; the array always reserves the full capacity regardless of
     * this value.
     */
    public UInt16 itemsNum = new UInt16(); // 1000
    public UInt8 bidOrAsk = new UInt8();
    public Char filler = new Char();
    /**
     * Capacity is fixed at construction, so the structure's size does not depend on itemsNum.
     */
    public ComplexArray items = new ComplexArray(new OmnetAnswerTotalOrderBookItem(), 1000);

    public OmnetAnswerTotalOrderBook() {
        init(new Parameter[]{
                transactionType,
                series,
                orderNumber,
                itemsNum,
                bidOrAsk,
                filler,
                items,
        });
    }

    public Object clone() {
        final OmnetAnswerTotalOrderBook answerTotalOrderBook = new OmnetAnswerTotalOrderBook();
        answerTotalOrderBook.initFrom(this);
        return answerTotalOrderBook;
    }

    public String toString() {
        return "OmnetAnswerTotalOrderBook{" +
                "transactionType=" + transactionType +
                ", series=" + series +
                ", orderNumber=" + orderNumber +
                ", itemsNum=" + itemsNum +
                ", bidOrAsk=" + bidOrAsk +
                ", items=" + itemsToString() +
                '}';
    }

    private String itemsToString() {
        final StringBuffer sb = new StringBuffer();
        // Example: an itemsNum of 2 appends elements 0 and 1, each followed by a newline; an
        // itemsNum of 0 yields an empty string.
        final int size = (int) itemsNum.getValue();
        for (int i = 0; i < size; i++) {
            sb.append(items.getElement(i).toString()).append("\n");
        }
        return sb.toString();
    }
}
