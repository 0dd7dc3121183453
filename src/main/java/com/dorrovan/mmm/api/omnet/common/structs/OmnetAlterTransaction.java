/*
 * Lays out a native alter-transaction record: nested structures for transaction type, series,
 * quad-word order number, order variables and give-up member, then a 32-character text field and
 * integer quantities. The constructor registers the fields in wire order, clone fills a new
 * instance through initFrom, and toString prints every field except the padding.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetAlterTransaction extends Structure {
    public OmnetTransactionType transactionType = new OmnetTransactionType();
    public OmnetSeries series = new OmnetSeries();
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public OmnetOrderVar orderVar = new OmnetOrderVar();
    public OmnetGiveUpMember giveUpMember = new OmnetGiveUpMember();
    public AnsiString exchangeInfo = new AnsiString(32);
    public Int32 totalVolume = new Int32();
    public Int32 mpMaxRandomHidden = new Int32();
    public UInt8 deltaQuantity = new UInt8();
    /**
     * Three padding bytes after the one-byte deltaQuantity, so balanceQuantity starts four bytes
     * past it; toString leaves this field out.
     */
    public AnsiString filler = new AnsiString(3);
    public Int32 balanceQuantity = new Int32();

    public OmnetAlterTransaction() {
        // Each nested structure contributes its own registered fields at its position here, so
        // changing a nested type also moves every field that follows it.
        init(new Parameter[]{
                transactionType,
                series,
                orderNumber,
                orderVar,
                giveUpMember,
                exchangeInfo,
                totalVolume,
                mpMaxRandomHidden,
                deltaQuantity,
                filler,
                balanceQuantity,
        });
    }

    public Object clone() {
        // A fresh instance already has the same layout, so initFrom can fill it field by field
        // from this one.
        final OmnetAlterTransaction alterTransaction = new OmnetAlterTransaction();
        alterTransaction.initFrom(this);
        return alterTransaction;
    }

    public String toString() {
        return "OmnetAlterTransaction{" +
                "transactionType=" + transactionType +
                ", series=" + series +
                ", orderNumber=" + orderNumber +
                ", orderVar=" + orderVar +
                ", giveUpMember=" + giveUpMember +
                ", exchangeInfo=" + exchangeInfo +
                ", totalVolume=" + totalVolume +
                ", mpMaxRandomHidden=" + mpMaxRandomHidden +
                ", deltaQuantity=" + deltaQuantity +
                ", balanceQuantity=" + balanceQuantity +
                '}';
    }
}
