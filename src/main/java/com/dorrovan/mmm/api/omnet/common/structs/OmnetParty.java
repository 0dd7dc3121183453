/*
 * Native party code: a 2-character countryId and a 5-character exCustomer followed by a one-Char
 * filler, giving 2 + 5 + 1 = 8 in the layout.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetParty extends Structure {
  public AnsiString countryId;
  public AnsiString exCustomer;
  public Char filler;

  public OmnetParty() {
    countryId = new AnsiString(2);
    exCustomer = new AnsiString(5);
    filler = new Char();
    init(new Parameter[]{countryId, exCustomer, filler});
  }

  @Override
  public Object clone() {
    OmnetParty s = new OmnetParty();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // filler is omitted here even though it is part of the layout.
    return "OmnetParty{" +
           "countryId=" + countryId +
           ", exCustomer=" + exCustomer +
           '}';
  }
}
