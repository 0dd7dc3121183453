/*
 * Native order record without an order number: the series and price and volume fields, then
 * exchangeOrderType and bidOrAsk, laid out in the order given to init. clone and toString follow
 * the same pattern as the other structs here.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetOrderNoId extends Structure {
  public OmnetSeries series;
  public Int32 premium;
  public Int32 quantity;
  public UInt16 blockSize;
  public UInt16 exchangeOrderType;
  public UInt8 bidOrAsk;
  /**
   * Package-private and left out of toString, but still passed to init, so its three characters
   * take up space after bidOrAsk in the native layout.
   */
  AnsiString filler;

  public OmnetOrderNoId() {
    series = new OmnetSeries();
    premium = new Int32();
    quantity = new Int32();
    blockSize = new UInt16();
    exchangeOrderType = new UInt16();
    bidOrAsk = new UInt8();
    filler = new AnsiString(3);
    init(new Parameter[]{series, premium, quantity, blockSize, exchangeOrderType, bidOrAsk, filler});
  }

  @Override
  public Object clone() {
    OmnetOrderNoId s = new OmnetOrderNoId();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return "OmnetOrderNoId{" +
           "series=" + series +
           ", premium=" + premium +
           ", quantity=" + quantity +
           ", blockSize=" + blockSize +
           ", exchangeOrderType=" + exchangeOrderType +
           ", bidOrAsk=" + bidOrAsk +
           '}';
  }
}
