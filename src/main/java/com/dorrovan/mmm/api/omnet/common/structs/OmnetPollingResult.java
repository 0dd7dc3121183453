/*
 * One poll result: a platform-width Int count, an untyped Pointer.Void to a result record, and an
 * inline pool of 32 OmnetBO5PollingItem slots, laid out in that order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

public class OmnetPollingResult extends Structure {
  public Int BO5ItemsCount;
  public Pointer.Void resultStruct;
  public ComplexArray bo5ItemsPool;

  public OmnetPollingResult() {
    BO5ItemsCount = new Int();
    resultStruct = new Pointer.Void();
    bo5ItemsPool = new ComplexArray(new OmnetBO5PollingItem(), 32);
    init(new Parameter[]{BO5ItemsCount, resultStruct, bo5ItemsPool});
  }

  @Override
  public Object clone() {
    OmnetPollingResult s = new OmnetPollingResult();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // Fields are printed in a different order from the layout; only init's array order affects
    // memory.
    return "OmnetPollingResult{" +
           "resultStruct=" + resultStruct +
           ", BO5ItemsCount=" + BO5ItemsCount +
           ", bo5ItemsPool=" + bo5ItemsPool +
           '}';
  }
}
