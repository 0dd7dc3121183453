/*
 * Fixed-width text code of 2, 5 and 5 characters for country, exCustomer and userId, registered
 * with init in that order to match the native record.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetOriginatorTradingCode extends Structure {
  public AnsiString country; // country
  public AnsiString exCustomer; // CM exchange-alias
  public AnsiString userId; // Trading Member Person

  public OmnetOriginatorTradingCode() {
    country = new AnsiString(2);
    exCustomer = new AnsiString(5);
    userId = new AnsiString(5);
    init(new Parameter[]{country, exCustomer, userId});
  }

  @Override
  public Object clone() {
    OmnetOriginatorTradingCode s = new OmnetOriginatorTradingCode();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // The trailing newline carries into the toString of any struct that contains this one, such as
    // OmnetOrderReturnInfo.
    return "OmnetOriginatorTradingCode{" +
           "country=" + country +
           ", exCustomer=" + exCustomer +
           ", userId=" + userId +
           "}\n";
  }
}
