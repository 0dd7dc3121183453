/*
 * Native record of segmentNumber, instance, a filler Char, sequenceNumber and a nested
 * OmnetTradingCode, laid out in init order; toString skips filler.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetSegmentInstanceNumber extends Structure {
  public UInt16 segmentNumber;
  public UInt8 instance;
  public Char filler;
  public UInt32 sequenceNumber;
  public OmnetTradingCode tradingCode;

  public OmnetSegmentInstanceNumber() {
    segmentNumber = new UInt16();
    instance = new UInt8();
    // filler brings the first three members to 2 + 1 + 1 = 4 bytes, so sequenceNumber starts at a
    // 4-byte offset; removing it would shift both sequenceNumber and tradingCode.
    filler = new Char();
    sequenceNumber = new UInt32();
    tradingCode = new OmnetTradingCode();
    init(new Parameter[]{segmentNumber, instance, filler, sequenceNumber, tradingCode});
  }

  @Override
  public Object clone() {
    OmnetSegmentInstanceNumber s = new OmnetSegmentInstanceNumber();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return "OmnetSegmentInstanceNumber{" +
           "segmentNumber=" + segmentNumber +
           ", instance=" + instance +
           ", sequenceNumber=" + sequenceNumber +
           ", tradingCode=" + tradingCode +
           '}';
  }
}
