/*
 * Native transaction that refers to an existing order: the transaction type, series, the
 * OmnetOrderVar parameter block, the target orderId and the give-up member, in that layout order.
 * Its first three members match OmnetOrderTransaction, but it has no exchangeInfo or totalVolume.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetPriceTransaction extends Structure {

  public OmnetTransactionType transactionType; // transaction type ORDER_OPEN = 57, ORDER_CLOSE = 65
  public OmnetSeries series; // instrument code
  public OmnetOrderVar orderVar; // order parameters
  public OmnetQuadWord orderId; // order id
  public OmnetGiveUpMember giveUpMember; // give-up member/exchange code


  public OmnetPriceTransaction() {
    transactionType = new OmnetTransactionType();
    series = new OmnetSeries();
    orderVar = new OmnetOrderVar();
    orderId = new OmnetQuadWord();
    giveUpMember = new OmnetGiveUpMember();
    init(new Parameter[]{transactionType, series, orderVar, orderId, giveUpMember});
  }

  @Override
  public Object clone() {
    OmnetPriceTransaction s = new OmnetPriceTransaction();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // Because OmnetOrderVar's toString ends in a newline, the output breaks the line before the
    // orderId part.
    return "OmnetPriceTransaction{" +
           "transactionType=" + transactionType +
           ", series=" + series +
           ", orderVar=" + orderVar +
           ", orderId=" + orderId +
           ", giveUpMember=" + giveUpMember +
           '}';
  }
}
