/*
 * Wraps a single Int64 as a Structure so it can be nested in other records. toString prints only
 * the number, so enclosing output shows, for example, orderNumber=12345.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetQuadWord extends Structure {
  public Int64 quadWord;

  public OmnetQuadWord() {
    quadWord = new Int64();
    init(new Parameter[]{quadWord});
  }

  @Override
  public Object clone() {
    OmnetQuadWord s = new OmnetQuadWord();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return quadWord.toString();
  }
}
