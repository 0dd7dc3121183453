/*
 * Maps a smaller trade record than OmnetClientTradeAPI: a trading code, series, give-up member,
 * order number, account and user code, signed and unsigned counters, fixed-width date and time
 * strings, one-byte flags, a timestamp and two 16-bit codes. The constructor registers all members
 * with init in declaration order, and that order fixes the native layout. clone copies through
 * initFrom, and toString prints every member except the trailing filler.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetClientTradeBaseAPI extends Structure {

    public OmnetTradingCode tradingCode = new OmnetTradingCode();
    public OmnetSeries series = new OmnetSeries();
    public OmnetGiveUpMember giveUpMember = new OmnetGiveUpMember();
    /**
     * Members shared with OmnetClientTradeAPI sit in a different order here. For example,
     * giveUpMember and orderNumber come right after series. Bytes laid out for one record cannot
     * be read as the other.
     */
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public Int32 sequenceNumber = new Int32();
    public Int32 tradeNumber = new Int32();
    public Int32 dealPrice = new Int32();
    public Int32 tradeQuantity = new Int32();
    public OmnetAccount account = new OmnetAccount();
    public AnsiString customerInfo = new AnsiString(15);
    public UInt8 boughtOrSold = new UInt8();
    public UInt8 dealSource = new UInt8();
    public UInt8 openCloseReq = new UInt8();
    public UInt8 tradeType = new UInt8();
    public UInt8 leState = new UInt8();
    public OmnetUserCode userCode = new OmnetUserCode();
    /**
     * Dates take 8 characters and times 6. These widths are part of the layout, so changing one
     * moves every later member.
     */
    public AnsiString createdDate = new AnsiString(8);
    public AnsiString createdTime = new AnsiString(6);
    public AnsiString asofDate = new AnsiString(8);
    public AnsiString asofTime = new AnsiString(6);
    public AnsiString modifiedDate = new AnsiString(8);
    public AnsiString modifiedTime = new AnsiString(6);
    public UInt8 tradeState = new UInt8();
    public UInt8 attention = new UInt8();
    public Int32 dealNumber = new Int32();
    public UInt32 globalDealNumber = new UInt32();
    public Int32 origTradeNumber = new Int32();
    public OmnetSeries origSeries = new OmnetSeries();
    /**
     * exchangeInfo is a 32-character string. The two UInt16 codes and two UInt8 flags further down
     * take 2 and 1 bytes each.
     */
    public AnsiString exchangeInfo = new AnsiString(32);
    public UInt32 bigAttention = new UInt32();
    public AnsiString clearingDate = new AnsiString(8);
    /**
     * executionTimeStamp is passed to init like the other members, so its contents sit inline
     * between clearingDate and tradeRepCode.
     */
    public OmnetTimeSpec executionTimeStamp = new OmnetTimeSpec();
    public UInt16 tradeRepCode = new UInt16();
    public UInt16 stateNumber = new UInt16();
    public UInt8 tradeVenue = new UInt8();
    public UInt8 quoteTrade = new UInt8();
    /**
     * filler is the last member of the layout and the only one toString leaves out.
     */
    public AnsiString filler = new AnsiString(2);


    /**
     * Declaration order and init order match. A new member must go into both at the same position,
     * or the Java view drifts from the native record.
     */
    public OmnetClientTradeBaseAPI() {
        init(new Parameter[]{tradingCode, series, giveUpMember, orderNumber, sequenceNumber, tradeNumber, dealPrice,
                tradeQuantity, account, customerInfo, boughtOrSold, dealSource, openCloseReq, tradeType, leState,
                userCode, createdDate, createdTime, asofDate, asofTime, modifiedDate, modifiedTime, tradeState, attention,
                dealNumber, globalDealNumber, origTradeNumber, origSeries, exchangeInfo, bigAttention, clearingDate,
                executionTimeStamp, tradeRepCode, stateNumber, tradeVenue, quoteTrade, filler});
    }

    /**
     * The copy is a new structure with this layout, filled through initFrom from this instance.
     */
    public Object clone() {
        OmnetClientTradeBaseAPI newInstance = new OmnetClientTradeBaseAPI();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetClientTradeAPI{" +
                "tradingCode=" + tradingCode +
                ", series=" + series +
                ", giveUpMember=" + giveUpMember +
                ", orderNumber=" + orderNumber +
                ", sequenceNumber=" + sequenceNumber +
                ", tradeNumber=" + tradeNumber +
                ", dealPrice=" + dealPrice +
                ", tradeQuantity=" + tradeQuantity +
                ", account=" + account +
                ", customerInfo=" + customerInfo +
                ", boughtOrSold=" + boughtOrSold +
                ", dealSource=" + dealSource +
                ", openCloseReq=" + openCloseReq +
                ", tradeType=" + tradeType +
                ", leState=" + leState +
                ", userCode=" + userCode +
                ", createdDate=" + createdDate +
                ", createdTime=" + createdTime +
                ", asofDate=" + asofDate +
                ", asofTime=" + asofTime +
                ", modifiedDate=" + modifiedDate +
                ", modifiedTime=" + modifiedTime +
                ", tradeState=" + tradeState +
                ", attention=" + attention +
                ", dealNumber=" + dealNumber +
                ", globalDealNumber=" + globalDealNumber +
                ", origTradeNumber=" + origTradeNumber +
                ", origSeries=" + origSeries +
                ", exchangeInfo=" + exchangeInfo +
                ", bigAttention=" + bigAttention +
                ", clearingDate=" + clearingDate +
                ", executionTimeStamp=" + executionTimeStamp +
                ", tradeRepCode=" + tradeRepCode +
                ", stateNumber=" + stateNumber +
                ", tradeVenue=" + tradeVenue +
                ", quoteTrade=" + quoteTrade +
                '}';
    }

}
