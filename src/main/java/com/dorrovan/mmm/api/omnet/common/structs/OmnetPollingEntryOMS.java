/*
 * Laid out exactly like OmnetPollingEntryFeed: a 64000-character bdxBuff, 128 inline
 * OmnetPollingResult records, then resultsLen. It is the element type that OmnetPollingDataOMS
 * repeats 512 times.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetPollingEntryOMS extends Structure {
  public AnsiString bdxBuff;
  public ComplexArray pollResultArr;
  public Int32 resultsLen;

  public OmnetPollingEntryOMS() {
    bdxBuff = new AnsiString(64000);
    pollResultArr = new ComplexArray(new OmnetPollingResult(), 128);
    resultsLen = new Int32();
    init(new Parameter[]{bdxBuff, pollResultArr, resultsLen});
  }

  /**
   * Returns a new instance filled from this one by initFrom.
   */
  public Object clone() {
    OmnetPollingEntryOMS s = new OmnetPollingEntryOMS();
    s.initFrom(this);
    return s;
  }
}
