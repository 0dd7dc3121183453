/*
 * Sends a new order with order kind '1' and the caller's price as given.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

public class KoreaNewOrderHFTMessage extends KoreaAbstractOrderHFTMessage {
    public KoreaNewOrderHFTMessage(String accountNum) {
        super(accountNum);
    }

    @Override
    protected char getOrderKind() {
        return '1';
    }

    @Override
    public String getName() {
        return "New Order";
    }

}
