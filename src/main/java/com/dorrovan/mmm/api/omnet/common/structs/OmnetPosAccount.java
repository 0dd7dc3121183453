/*
 * Native position account code made of fixed-width text fields registered in init order, totalling
 * 2 + 5 + 10 + 3 = 20.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetPosAccount extends Structure { // 20 byte
  public AnsiString countryId; // 2 byte
  public AnsiString exCustomer; // 5 byte
  public AnsiString accountId; // 10 byte
  public AnsiString filler; // 3 byte

  public OmnetPosAccount() {
    countryId = new AnsiString(2);
    exCustomer = new AnsiString(5);
    accountId = new AnsiString(10);
    filler = new AnsiString(3);
    // filler stays in the layout even though toString skips it. Without it the struct would be 17,
    // and later members of an enclosing struct would shift.
    init(new Parameter[]{countryId, exCustomer, accountId, filler});
  }

  @Override
  public Object clone() {
    OmnetPosAccount s = new OmnetPosAccount();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return "OmnetPosAccount{" +
           "countryId=" + countryId +
           ", exCustomer=" + exCustomer +
           ", accountId=" + accountId +
           '}';
  }
}
