/*
 * Maps a single trade record as one flat native structure: nested Omnet records for codes,
 * accounts and several series, then signed and unsigned counters, fixed-width date, time and text
 * strings, one-byte flags and 64-bit totals. The constructor hands all members to init in
 * declaration order, and that order is what lays the fields out in memory. clone builds a fresh
 * instance and passes this one to initFrom. toString prints every member except filler.
 * OmnetDirectedTrade embeds this record after a broadcast type.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetClientTradeAPI extends Structure {

    /**
     * Each Omnet-typed member is passed to init like the primitive ones, so its contents take a
     * place inside this record's layout rather than being referenced from it.
     */
    public OmnetTradingCode tradingCode = new OmnetTradingCode();
    public OmnetSeries series = new OmnetSeries();
    public OmnetAccount account = new OmnetAccount();
    public OmnetUserCode userCode = new OmnetUserCode();
    public OmnetCounterSignCode counterSignCode = new OmnetCounterSignCode();
    /**
     * series, newSeries, origSeries and comboSeries are four separate objects. Each slot owns its
     * own storage, so writing one never changes the others.
     */
    public OmnetSeries newSeries = new OmnetSeries();
    public OmnetParty party = new OmnetParty();
    public OmnetPosAccount posAccount = new OmnetPosAccount();
    public OmnetSeries origSeries = new OmnetSeries();
    public OmnetSeries comboSeries = new OmnetSeries();
    public OmnetMatchSeqNumber matchSeqNumber = new OmnetMatchSeqNumber();
    public Int32 sequenceNumber = new Int32();
    public Int32 tradeNumber = new Int32();
    public Int32 origTradeNumber = new Int32();
    public Int32 dealPrice = new Int32();
    public Int32 tradeQuantity = new Int32();
    public Int32 dealNumber = new Int32();
    /**
     * globalDealNumber, extTradeNumber and origExtTradeNumber are unsigned 32-bit while their
     * neighbours are signed. The Java types must keep that width and sign, or the bytes are read
     * differently.
     */
    public UInt32 globalDealNumber = new UInt32();
    public Int32 extSequenceNumber = new Int32();
    public Int32 extStatus = new Int32();
    public Int32 remQuantity = new Int32();
    public Int32 quantity = new Int32();
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public UInt32 extTradeNumber = new UInt32();
    public UInt32 origExtTradeNumber = new UInt32();
    public Int32 residual = new Int32();
    public Int32 comboDealPrice = new Int32();
    /**
     * Every string has a fixed width: dates take 8 characters, times 6. Changing a width shifts
     * the offset of every later field.
     */
    public AnsiString createdDate = new AnsiString(8);
    public AnsiString createdTime = new AnsiString(6);
    public AnsiString asofDate = new AnsiString(8);
    public AnsiString asofTime = new AnsiString(6);
    public AnsiString modifiedDate = new AnsiString(8);
    public AnsiString modifiedTime = new AnsiString(6);
    public AnsiString customerInfo = new AnsiString(15);
    public AnsiString clearingDate = new AnsiString(8);
    public AnsiString passThrough = new AnsiString(32);
    public AnsiString exClient = new AnsiString(10);
    /**
     * filler and reserved take 2 bytes each in the layout. Only reserved is printed by toString.
     */
    public AnsiString filler = new AnsiString(2);
    public AnsiString reserved = new AnsiString(2);
    public UInt8 origTradeType = new UInt8();
    public UInt8 boughtOrSold = new UInt8();
    public UInt8 dealSource = new UInt8();
    public UInt8 openCloseReq = new UInt8();
    public UInt8 openClose = new UInt8();
    public UInt8 tradeType = new UInt8();
    /**
     * reservedC is a Char set among the UInt8 flags, so it takes one position in that run of
     * single-byte fields.
     */
    public Char reservedC = new Char();
    public UInt8 tradeState = new UInt8();
    public UInt8 attention = new UInt8();
    public UInt8 accountType = new UInt8();
    public UInt8 instigant = new UInt8();
    public UInt8 cabPriceInd = new UInt8();
    public Char extTradeFeeType = new Char();
    /**
     * The four held and written totals are 64-bit, unlike the 32-bit quantities above.
     */
    public Int64 numberHeld = new Int64();
    public Int64 numberWritten = new Int64();
    public Int64 totalHeld = new Int64();
    public Int64 totalWritten = new Int64();
    public Int32 commission = new Int32();
    public OmnetGiveUpMember giveUpMember = new OmnetGiveUpMember();
    public Int32 giveUpNumber = new Int32();
    public UInt8 giveUpState = new UInt8();
    public UInt8 leState = new UInt8();
    public UInt8 instance = new UInt8();
    public UInt8 tradeVenue = new UInt8();
    public UInt32 bigAttention = new UInt32();

    /**
     * The init array, not the declaration order, decides the layout. Here the two agree, so a new
     * member must be added to both at the matching position.
     */
    public OmnetClientTradeAPI() {
        init(new Parameter[]{tradingCode, series, account, userCode, counterSignCode, newSeries, party,
                posAccount, origSeries, comboSeries, matchSeqNumber, sequenceNumber, tradeNumber,
                origTradeNumber, dealPrice, tradeQuantity, dealNumber, globalDealNumber, extSequenceNumber,
                extStatus, remQuantity, quantity, orderNumber, extTradeNumber, origExtTradeNumber, residual,
                comboDealPrice, createdDate, createdTime, asofDate, asofTime, modifiedDate, modifiedTime,
                customerInfo, clearingDate, passThrough, exClient, filler, reserved, origTradeType, boughtOrSold,
                dealSource, openCloseReq, openClose, tradeType, reservedC, tradeState, attention, accountType, instigant,
                cabPriceInd, extTradeFeeType, numberHeld, numberWritten, totalHeld, totalWritten, commission,
                giveUpMember, giveUpNumber, giveUpState, leState, instance, tradeVenue, bigAttention});
    }

    /**
     * The copy is a new structure with the same member layout, filled through initFrom from this
     * instance.
     */
    public Object clone() {
        OmnetClientTradeAPI newInstance = new OmnetClientTradeAPI();
        newInstance.initFrom(this);
        return newInstance;
    }

    /**
     * Nested members print through their own toString. Numbers and strings print through their
     * wrapper's text form.
     */
    public String toString() {
        return "OmnetClientTradeAPI{" +
                "tradingCode=" + tradingCode +
                ", series=" + series +
                ", account=" + account +
                ", userCode=" + userCode +
                ", counterSignCode=" + counterSignCode +
                ", newSeries=" + newSeries +
                ", party=" + party +
                ", posAccount=" + posAccount +
                ", origSeries=" + origSeries +
                ", comboSeries=" + comboSeries +
                ", matchSeqNumber=" + matchSeqNumber +
                ", sequenceNumber=" + sequenceNumber +
                ", tradeNumber=" + tradeNumber +
                ", origTradeNumber=" + origTradeNumber +
                ", dealPrice=" + dealPrice +
                ", tradeQuantity=" + tradeQuantity +
                ", dealNumber=" + dealNumber +
                ", globalDealNumber=" + globalDealNumber +
                ", extSequenceNumber=" + extSequenceNumber +
                ", extStatus=" + extStatus +
                ", remQuantity=" + remQuantity +
                ", quantity=" + quantity +
                ", orderNumber=" + orderNumber +
                ", extTradeNumber=" + extTradeNumber +
                ", origExtTradeNumber=" + origExtTradeNumber +
                ", residual=" + residual +
                ", comboDealPrice=" + comboDealPrice +
                ", createdDate=" + createdDate +
                ", createdTime=" + createdTime +
                ", asofDate=" + asofDate +
                ", asofTime=" + asofTime +
                ", modifiedDate=" + modifiedDate +
                ", modifiedTime=" + modifiedTime +
                ", customerInfo=" + customerInfo +
                ", clearingDate=" + clearingDate +
                ", passThrough=" + passThrough +
                ", exClient=" + exClient +
                ", reserved=" + reserved +
                ", origTradeType=" + origTradeType +
                ", boughtOrSold=" + boughtOrSold +
                ", dealSource=" + dealSource +
                ", openCloseReq=" + openCloseReq +
                ", openClose=" + openClose +
                ", tradeType=" + tradeType +
                ", reservedC=" + reservedC +
                ", tradeState=" + tradeState +
                ", attention=" + attention +
                ", accountType=" + accountType +
                ", instigant=" + instigant +
                ", cabPriceInd=" + cabPriceInd +
                ", extTradeFeeType=" + extTradeFeeType +
                ", numberHeld=" + numberHeld +
                ", numberWritten=" + numberWritten +
                ", totalHeld=" + totalHeld +
                ", totalWritten=" + totalWritten +
                ", commission=" + commission +
                ", giveUpMember=" + giveUpMember +
                ", giveUpNumber=" + giveUpNumber +
                ", giveUpState=" + giveUpState +
                ", leState=" + leState +
                ", instance=" + instance +
                ", tradeVenue=" + tradeVenue +
                ", bigAttention=" + bigAttention +
                '}';
    }
}
