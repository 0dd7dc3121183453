/*
 * Builds a native block-price transaction: transaction type, series and give-up member structures,
 * 32- and 15-character text fields, a one-byte item count and a fixed array of 100 item records.
 * itemsNum states how many entries are in use, and toString prints only those, one per line.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetBlockPriceTransaction extends Structure {
    public OmnetTransactionType transactionType = new OmnetTransactionType();
    public OmnetSeries series = new OmnetSeries();
    public OmnetGiveUpMember giveUpMember = new OmnetGiveUpMember();
    public AnsiString exchangeInfo = new AnsiString(32);
    public AnsiString customerInfo = new AnsiString(15);
    /**
     * Unsigned one-byte count of the used entries in items; the array itself always reserves 100
     * elements.
     */
    public UInt8 itemsNum = new UInt8(); // 100
    public ComplexArray items = new ComplexArray(new OmnetBlockPriceTransactionItem(), 100);

    public OmnetBlockPriceTransaction() {
        // The order here is the native layout; items follows itemsNum directly, with no padding
        // field in between.
        init(new Parameter[]{
                transactionType,
                series,
                giveUpMember,
                exchangeInfo,
                customerInfo,
                itemsNum,
                items,
        });
    }

    public Object clone() {
        OmnetBlockPriceTransaction blockPriceTransaction = new OmnetBlockPriceTransaction();
        blockPriceTransaction.initFrom(this);
        return blockPriceTransaction;
    }

    public String toString() {
        return "OmnetBlockPriceTransaction{" +
                "transactionType=" + transactionType +
                ", series=" + series +
                ", giveUpMember=" + giveUpMember +
                ", exchangeInfo=" + exchangeInfo +
                ", customerInfo=" + customerInfo +
                ", itemsNum=" + itemsNum +
                ", items=" + itemsToString() +
                '}';
    }

    private String itemsToString() {
        final StringBuffer sb = new StringBuffer();
        // For an itemsNum of 2, the loop appends elements 0 and 1, each with a trailing newline.
        final int size = (int) itemsNum.getValue();
        for (int i = 0; i < size; i++) {
            sb.append(items.getElement(i).toString()).append("\n");
        }
        return sb.toString();
    }
}
