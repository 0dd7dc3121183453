/*
 * Maps FIX tag numbers to enum constants, each pairing a tag with a mutator; BeginString,
 * BodyLength, MaturityMonthYear, CFICode, ExDestination and CheckSum share the empty mutator. A
 * static table indexed by tag number is filled once when the class loads, so translate turns a
 * parsed tag into its constant with one array lookup. It returns null for tags that are unlisted
 * or outside 0 to 999. toString yields the tag number rather than the name, so a constant can be
 * written straight into a message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXAccount;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXAvgPx;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXClOrdID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXCumQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXCxlRejReason;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXEncryptMethod;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXExecID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXExecType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXHandlInst;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXHeartBtInt;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXLastPx;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXLastQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXLeavesQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXMinQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXMsgSeqNum;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXMsgType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOpenClose;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrdStatus;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrdType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrderID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrderQty;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXOrigClOrdID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXPrice;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXResetSeqNumFlag;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSecurityType;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSenderCompID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSenderSubID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSendingTime;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSide;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXSymbol;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXTargetCompID;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXText;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXTimeInForce;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.FIXTransactTime;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public enum FIXToken {

    BeginString(8, FIXTokenMutator.empty),
    BodyLength(9, FIXTokenMutator.empty),
    MsgType(35, new FIXMsgType.Mutator()),
    MsgSeqNum(34, new FIXMsgSeqNum.Mutator()),
    SenderCompID(49, new FIXSenderCompID.Mutator()),
    SenderSubID(50, new FIXSenderSubID.Mutator()),
    TargetCompID(56, new FIXTargetCompID.Mutator()),
    SendingTime(52, new FIXSendingTime.Mutator()),
    ClOrdID(11, new FIXClOrdID.Mutator()),
    OrigClOrdID(41, new FIXOrigClOrdID.Mutator()),
    Side(54, new FIXSide.Mutator()),
    TransactTime(60, new FIXTransactTime.Mutator()),
    OrdType(40, new FIXOrdType.Mutator()),
    OrderQty(38, new FIXOrderQty.Mutator()),
    Symbol(55, new FIXSymbol.Mutator()),
    Price(44, new FIXPrice.Mutator()),
    HandlInst(21, new FIXHandlInst.Mutator()),
    TimeInForce(59, new FIXTimeInForce.Mutator()),
    Account(1, new FIXAccount.Mutator()),
    SecurityType(167, new FIXSecurityType.Mutator()),
    MaturityMonthYear(200, FIXTokenMutator.empty),
    CFICode(461, FIXTokenMutator.empty),
    ExDestination(100, FIXTokenMutator.empty),
    LastQty(32, new FIXLastQty.Mutator()),
    ExecID(17, new FIXExecID.Mutator()),
    CumQty(14, new FIXCumQty.Mutator()),
    AvgPx(6, new FIXAvgPx.Mutator()),
    OrderID(37, new FIXOrderID.Mutator()),
    LastPx(31, new FIXLastPx.Mutator()),
    MinQty(110, new FIXMinQty.Mutator()),
    OrdStatus(39, new FIXOrdStatus.Mutator()),
    ExecType(150, new FIXExecType.Mutator()),
    LeavesQty(151, new FIXLeavesQty.Mutator()),
    OpenClose(77, new FIXOpenClose.Mutator()),
    Text(58, new FIXText.Mutator()),
    CxlRejReason(102, new FIXCxlRejReason.Mutator()),
    // SessionLevel Tokens:
    EncryptMethod(98, new FIXEncryptMethod.Mutator()),
    HeartBtInt(108, new FIXHeartBtInt.Mutator()),
    ResetSeqNumFlag(141, new FIXResetSeqNumFlag.Mutator()),
    CheckSum(10, FIXTokenMutator.empty),
    ;

    /**
     * Every listed tag id must stay below this bound, or the static initializer throws
     * ArrayIndexOutOfBoundsException and the enum fails to load; the largest id now is 461
     * (CFICode).
     */
    private final static int tokenUpperBound = 1000;

    /**
     * Indexed directly by tag number; slots for tags with no constant hold null.
     */
    private static final FIXToken[] tokenMappings;

    static {
      tokenMappings = new FIXToken[tokenUpperBound];

      for (int i = 0; i < tokenMappings.length; ++i) {
          tokenMappings[i] = null;
        }

      // If two constants shared an id, the later one in declaration order would take the slot and
      // the earlier could never be returned by translate, so ids must stay unique.
      for (FIXToken token : FIXToken.values()) {
          tokenMappings[token.id] = token;
        }
    }

    public final int id;
    public final FIXTokenMutator mutator;
    private FIXToken(int id, FIXTokenMutator mutator) {
      this.id = id;
      this.mutator = mutator;
    }

    @Override
    public String toString() {
      // Returns the numeric tag, so MsgType prints as 35; code that needs the constant's name must
      // call name() instead.
      return String.valueOf(this.id);
    }

    /**
     * The bounds check comes first so a negative or oversized tag from input yields null instead
     * of an exception; for example translate(35) gives MsgType, translate(36) gives null because
     * no constant uses 36, and translate(1000) gives null from the check.
     */
    public static FIXToken translate(int token) {
      if (token < 0 || token >= tokenMappings.length) {
          return null;
        }
      return tokenMappings[token];
    }
}
