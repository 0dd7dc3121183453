/*
 * Maps each transaction kind to the one char that stands for it, which getId returns.
 */
package com.dorrovan.mmm.api.korea.oms.hftmessages.enums;

public enum KoreaOMSTransactionCodeHFT {
    SendOrder('S'),
    SendCombination('B'),
    Confirm('C'),
    Reject('R'),
    CancelIOCOrFOK('A'),
    Fill('F'),
    Warning('W');

    private char id;

    KoreaOMSTransactionCodeHFT(char id){
        this.id = id;
    }

    public char getId() {
        return id;
    }
}
