/*
 * One polling entry: a 64000-character bdxBuff, an inline array of 128 OmnetPollingResult records
 * and an Int32 resultsLen, in that layout order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetPollingEntryFeed extends Structure {
  public AnsiString bdxBuff;
  public ComplexArray pollResultArr;
  public Int32 resultsLen;

  public OmnetPollingEntryFeed() {
    bdxBuff = new AnsiString(64000);
    // Each of the 128 results embeds 32 OmnetBO5PollingItem records, so one entry holds 128 × 32 =
    // 4096 of them.
    pollResultArr = new ComplexArray(new OmnetPollingResult(), 128);
    resultsLen = new Int32();
    init(new Parameter[]{bdxBuff, pollResultArr, resultsLen});
  }

  @Override
  public Object clone() {
    OmnetPollingEntryFeed s = new OmnetPollingEntryFeed();
    s.initFrom(this);
    return s;
  }
}
