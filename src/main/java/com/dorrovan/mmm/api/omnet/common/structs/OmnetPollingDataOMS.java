/*
 * Same shape as OmnetPollingDataFeed, but with 512 OmnetPollingEntryOMS entries. resultsHead,
 * resultsTail and continueToPoll sit after the whole array, so their offset depends on the entry
 * size times 512, and clone copies all of it through initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetPollingDataOMS extends Structure {
  public ComplexArray pollResultArr;
  public Int resultsHead;
  public Int resultsTail;
  public Int continueToPoll;

  public OmnetPollingDataOMS() {
    pollResultArr = new ComplexArray(new OmnetPollingEntryOMS(), 512);
    resultsHead = new Int();
    resultsTail = new Int();
    continueToPoll = new Int();
    init(new Parameter[]{pollResultArr, resultsHead, resultsTail, continueToPoll});
  }

  @Override
  public Object clone() {
    OmnetPollingDataOMS s = new OmnetPollingDataOMS();
    s.initFrom(this);
    return s;
  }
}
