/*
 * Sends a cancel with order kind '3'; the price is always zero, whatever price the caller passes
 * to updateMessage.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

public class KoreaCancelOrderHFTMessage extends KoreaAbstractOrderHFTMessage {
    public KoreaCancelOrderHFTMessage(String accountNum) {
        super(accountNum);
    }

    @Override
    protected char getOrderKind() {
        return '3';
    }

    @Override
    protected float getPriceToUse(float price) {
        return 0f;
    }

    @Override
    public String getName() {
        return "Cancel Order";
    }
}
