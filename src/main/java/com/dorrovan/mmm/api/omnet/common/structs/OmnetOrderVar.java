package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

/**
 * Order parameters shared by order and price transactions; the codes listed beside the fields are
 * the values the native side expects.
 */
public class OmnetOrderVar extends Structure {
  public Int32 premium;                    // premium in ticks
  public Int32 quantity;                 // order quantity
  public UInt16 blockSize;               // block size - visible part of order
  public UInt16 timeValidity;            // 1 - VALIDITY_CLOSING = 1 2 - VALIDITY_CLOSING_FOK 3 - VALIDITY_DAY 4 - VALIDITY_WEEK
                                         // 5 - VALIDITY_MONTH 6 - VALIDITY_TODATE  0 - GTC
  public AnsiString exClient;              // Non-Clearing member exchange-alias code
  public AnsiString customerInfo;          // second part of allocation code
  public UInt8 openCloseRequest;         // request for opening/closing existing position  POSACTION_NONE=0, POSACTION_OPEN=1, POSACTION_CLOSE=2
  public UInt8 bidOrAsk;                 // 1 - bid 2 - ask
  public UInt8 extTState;                 // ASM BO/BC orders phase
  public UInt8 orderType;          // order type by broker  1 - ORDERTYPE_NONC = 1 2 - ORDERTYPE_NOMATCH = 2 order type can be one of the following:
  public UInt8 stopCondition;      // normal order = 0
  public UInt16 exchangeOrderType; // ORDER_VAR = 0 ORDER_BO = 10 ORDER_BO_BATCH = 11  ORDER_BC = 20 ORDER_BC_BATCH = 21
                                   // ORDER_STAND = 30 ORDER_STAND_BATCH = 31 ORDER_STAND_ONLINE = 32 ORDER_STOP_UND = 40 ORDER_STOP_OPT = 41
                                   // ORDER_FOK = 50 ORDER_FOK_BATCH = 51 ORDER_IOC = 60  ORDER_IOC_BATCH = 61  PUT_UP_SALE_BO = 70  PUT_UP_SALE_BC = 71
                                   // ORDER_INSTANT_DEAL = 72 ORDER_MASSA = 80 ORDER_MASSA_BATCH = 81 ORDER_RFQ = 90

  public OmnetOrderVar() {
    premium = new Int32();
    quantity = new Int32();
    blockSize = new UInt16();
    timeValidity = new UInt16();
    // Fixed widths of 10 and 15 characters match the native char arrays; values longer than these
    // do not fit.
    exClient = new AnsiString(10);
    customerInfo = new AnsiString(15);
    openCloseRequest = new UInt8();
    bidOrAsk = new UInt8();
    extTState = new UInt8();
    orderType = new UInt8();
    stopCondition = new UInt8();
    exchangeOrderType = new UInt16();
    // The one-byte fields are grouped before the trailing UInt16, so reordering them would change
    // the padding and the offsets.
    init(new Parameter[]{premium, quantity, blockSize, timeValidity, exClient, customerInfo, openCloseRequest, bidOrAsk, extTState, orderType, stopCondition, exchangeOrderType});
  }

  @Override
  public Object clone() {
    OmnetOrderVar s = new OmnetOrderVar();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    // Unlike most of the sibling structs, this output ends with a newline.
    return "OmnetOrderVar{" +
           "premium=" + premium +
           ", quantity=" + quantity +
           ", blockSize=" + blockSize +
           ", timeValidity=" + timeValidity +
           ", exClient=" + exClient +
           ", customerInfo=" + customerInfo +
           ", openCloseRequest=" + openCloseRequest +
           ", bidOrAsk=" + bidOrAsk +
           ", extTState=" + extTState +
           ", orderType=" + orderType +
           ", stopCondition=" + stopCondition +
           ", exchangeOrderType=" + exchangeOrderType +
           "}\n";
  }
}
