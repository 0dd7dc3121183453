package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

/**
 * Same as the multileg trade info but without series and order id; the layout follows the init
 * array order.
 */
public class OmnetOrderTradeInfo extends Structure {
  public OmnetMatchSeqNumber matchSeqNumber; // match sequence number (of the multi-leg order deal)
  public Int32 dealPrice; // deal  price (in cents)
  public Int32 dealQuantity; // deal quantity
  public UInt8 itemNumber; // index in the GSA->SrvrIndTab[]: 0 - for the deal of risk-free instrument 1..Nact for the leg instruments
  public UInt8 dealSource; // 0 - intraday deal (two orders matched) 1 - opening deal (instrument opening) or unmatching (repetition of opening)
                           // 254 - stand deal (price break) 255 - theoretical trade (price freeze)
  public UInt8 bidOrAsk; // 1 - bid, 2 - ask
  /**
   * Trailing padding byte after three one-byte fields, giving 4 bytes at the tail.
   */
  public Char filler;

  public OmnetOrderTradeInfo() {
    matchSeqNumber = new OmnetMatchSeqNumber();
    dealPrice = new Int32();
    dealQuantity = new Int32();
    itemNumber = new UInt8();
    dealSource = new UInt8();
    bidOrAsk = new UInt8();
    filler = new Char();
    // Field order here fixes the offsets, so keep the filler last.
    init(new Parameter[]{matchSeqNumber, dealPrice, dealQuantity, itemNumber, dealSource, bidOrAsk, filler});
  }

  public Object clone() {
    OmnetOrderTradeInfo s = new OmnetOrderTradeInfo();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return "OmnetOrderTradeInfo{" +
           "matchSeqNumber=" + matchSeqNumber +
           ", dealPrice=" + dealPrice +
           ", dealQuantity=" + dealQuantity +
           ", itemNumber=" + itemNumber +
           ", dealSource=" + dealSource +
           ", bidOrAsk=" + bidOrAsk +
           '}';
  }
}
