/*
 * Sends a modify with order kind '2', passing the caller's price through unchanged.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

public class KoreaModifyOrderHFTMessage extends KoreaAbstractOrderHFTMessage {
    public KoreaModifyOrderHFTMessage(String accountNum) {
        super(accountNum);
    }

    @Override
    protected char getOrderKind() {
        return '2';
    }

    @Override
    public String getName() {
        return "Modify Order";
    }

}
