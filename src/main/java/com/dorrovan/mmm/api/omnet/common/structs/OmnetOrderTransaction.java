/*
 * Native order-entry transaction that nests the transaction type, the instrument series, the full
 * OmnetOrderVar parameter block and the give-up member, followed by a 32-character exchangeInfo
 * string and totalVolume. The constructor allocates every member before init, and init fixes the
 * native layout in array order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetOrderTransaction extends Structure {

  public OmnetTransactionType transactionType;    // transaction type
  public OmnetSeries series;                      // instrument code
  public OmnetOrderVar orderVar;                  // order parameters
  public OmnetGiveUpMember giveUpMember;          // give-away member/exchange code
  public AnsiString exchangeInfo;              // non-standard born orders sign
  public Int32 totalVolume;                  // batch order volume, total to be executed

  public OmnetOrderTransaction() {
    transactionType = new OmnetTransactionType();
    series = new OmnetSeries();
    orderVar = new OmnetOrderVar();
    giveUpMember = new OmnetGiveUpMember();
    exchangeInfo = new AnsiString(32);
    totalVolume = new Int32();
    // totalVolume comes after the fixed 32-character exchangeInfo, so changing that length moves
    // totalVolume's offset.
    init(new Parameter[]{transactionType, series, orderVar, giveUpMember, exchangeInfo, totalVolume});
  }

  @Override
  public Object clone() {
    OmnetOrderTransaction s = new OmnetOrderTransaction();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // OmnetOrderVar's toString ends in a newline, so the result breaks the line before the
    // giveUpMember part.
    return "OmnetOrderTransaction{" +
           "transactionType=" + transactionType +
           ", series=" + series +
           ", orderVar=" + orderVar +
           ", giveUpMember=" + giveUpMember +
           ", exchangeInfo=" + exchangeInfo +
           ", totalVolume=" + totalVolume +
           '}';
  }
}
