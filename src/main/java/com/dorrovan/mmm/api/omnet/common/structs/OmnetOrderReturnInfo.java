/*
 * Native reply record for an order transaction: transAck, the orderNumber, the originator code and
 * an execution timestamp, laid out in init order. clone copies through initFrom into a new
 * instance.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetOrderReturnInfo extends Structure {
  public Int32 transAck;
  public OmnetQuadWord orderNumber;
  public OmnetOriginatorTradingCode originatorTradingCode;
  public OmnetTimeSpec executionTimestamp;

  public OmnetOrderReturnInfo() {
    transAck = new Int32();
    orderNumber = new OmnetQuadWord();
    originatorTradingCode = new OmnetOriginatorTradingCode();
    executionTimestamp = new OmnetTimeSpec();
    init(new Parameter[]{transAck, orderNumber, originatorTradingCode, executionTimestamp});
  }

  @Override
  public Object clone() {
    OmnetOrderReturnInfo s = new OmnetOrderReturnInfo();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // OmnetOriginatorTradingCode's toString ends with a newline, so this output breaks the line
    // just before the executionTimestamp part.
    return "OmnetOrderReturnInfo{" +
           "transAck=" + transAck +
           ", orderNumber=" + orderNumber +
           ", originatorTradingCode=" + originatorTradingCode +
           ", executionTimestamp=" + executionTimestamp +
           '}';
  }
}
