package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

/**
 * Trade report for one deal of a multileg order; the field order in init is the native layout.
 */
public class OmnetOrderLegTradeInfo extends Structure {
  public OmnetSeries series; // instrument of the multileg order
  public OmnetMatchSeqNumber matchSeqNumber; // match sequence number (of the multileg order deal)
  public OmnetQuadWord orderId; // order number (of the multileg order, note, it is : the old-new order number, not the deal number
  public Int32 dealPrice; // deal  price (in cents)
  public Int32 dealQuantity; // deal quantity
  public UInt8 itemNumber; // index in the GSA->SrvrIndTab[]: 0 - for the deal of multileg order, 1..Nact for the leg instruments
  public UInt8 dealSource; // 0 - intraday deal (two orders matched) 1 - opening deal (instrument opening) or unmatching (repetition of opening)
                           // 254 - stand deal (price break) 255 - theoretical trade (price freeze)
  public UInt8 bidOrAsk; // 1 - bid, 2 - ask
  /**
   * One-byte padding kept so the native size and alignment match; it is left out of toString.
   */
  public Char filler;


  public OmnetOrderLegTradeInfo() {
    series = new OmnetSeries();
    matchSeqNumber = new OmnetMatchSeqNumber();
    orderId = new OmnetQuadWord();
    dealPrice = new Int32();
    dealQuantity = new Int32();
    itemNumber = new UInt8();
    dealSource = new UInt8();
    bidOrAsk = new UInt8();
    filler = new Char();
    // The filler has to stay last in this list, after bidOrAsk, to keep the trailing byte where
    // the native side expects it.
    init(new Parameter[]{series, matchSeqNumber, orderId, dealPrice, dealQuantity, itemNumber, dealSource, bidOrAsk, filler});
  }

  @Override
  public Object clone() {
    OmnetOrderLegTradeInfo s = new OmnetOrderLegTradeInfo();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return "OmnetOrderLegTradeInfo{" +
           "series=" + series +
           ", matchSeqNumber=" + matchSeqNumber +
           ", orderId=" + orderId +
           ", dealPrice=" + dealPrice +
           ", dealQuantity=" + dealQuantity +
           ", itemNumber=" + itemNumber +
           ", dealSource=" + dealSource +
           ", bidOrAsk=" + bidOrAsk +
           '}';
  }
}
