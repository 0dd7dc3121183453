/*
 * Holds 512 OmnetPollingEntryFeed entries in one inline ComplexArray, followed by three Int
 * fields. Each entry carries a 64000-character buffer, so the array alone holds 512 × 64000 =
 * 32,768,000 characters, and clone allocates a full second copy.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetPollingDataFeed extends Structure {
  public ComplexArray pollResultArr;
  public Int resultsHead;
  public Int resultsTail;
  public Int continueToPoll;

  public OmnetPollingDataFeed() {
    pollResultArr = new ComplexArray(new OmnetPollingEntryFeed(), 512);
    resultsHead = new Int();
    resultsTail = new Int();
    continueToPoll = new Int();
    init(new Parameter[]{pollResultArr, resultsHead, resultsTail, continueToPoll});
  }

  @Override
  public Object clone() {
    OmnetPollingDataFeed s = new OmnetPollingDataFeed();
    s.initFrom(this);
    return s;
  }
}
