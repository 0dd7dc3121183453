/*
 * Decodes an execution-report body into public fields, followed by a repeating group of leg
 * records whose count comes from the last fixed byte. The buffer is read strictly in the order of
 * the statements in deSerialize. Each leg is decoded by EuronextLegDetail from the same buffer, so
 * its position carries on from the fixed part. Text fields arrive as fixed-width byte runs copied
 * one byte per char, and numeric fields keep the raw wire integers. toString prints every decoded
 * field and appends the leg texts when legs were read.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextExecutionReport extends EuronextResponse {

    public int clOrdID; //: FIXINT;

    public int origClOrdID; //: FIXINT;

    public long orderID; //: FIXLONG;

    public int crossID; //: FIXINT;

    public int listID; //: FIXINT;

    public long execID; //: FIXLONG;

    /**
     * Fixed-width text fields like this are filled byte by byte with a cast from signed byte to
     * char, so bytes 0x00 to 0x7F map directly and higher bytes become chars from U+FF80 upward
     * through sign extension.
     */
    public char[] execRefID = new char[20]; //: FIXSTRING20;

    public long tradeID; //: FIXLONG;

    public int transactTime; //: FIXINT;

    public char[] origCompID = new char[5]; //: FIXSTRING5;

    public int clOrdLinkID; //: FIXINT;

    /**
     * Price fields marked FIXFLOAT hold the raw 32-bit integer from the wire; no scaling is
     * applied anywhere in this class.
     */
    public int lastPx; //: FIXFLOAT;

    public int price; //: FIXFLOAT;

    public int stopPx; //: FIXFLOAT;

    public int returnCode; //: FIXINT;

    /**
     * Read with getInt, so an unsigned wire value above 2147483647 shows up here as a negative
     * int.
     */
    public int expireDate; //: FIXUINT;

    public int cumQty; //: FIXINT;

    public int lastQty; //: FIXINT;

    public int orderQty; //: FIXINT;

    public int minQty; //: FIXINT;

    public int leavesQty; //: FIXINT;

    public int qtyDelta; //: FIXINT;

    public short ordRejReason; //: FIXSHORT;

    /**
     * Kept as a signed byte, so toString prints it as a number, unlike the char-typed codes, which
     * print as characters.
     */
    public byte tradingSessionID; //: FIXONEBYTE;

    public byte crossType;//: FIXONEBYTE;

    public char lastRptRequested; //: FIXCHAR;

    public char[] text = new char[40]; //: FIXSTRING40;

    /**
     * Also unsigned on the wire and stored in a signed int, so large values appear negative.
     */
    public int massStatusReqID; //: FIXUINT;

    public char[] secondaryClOrdID = new char[16]; //: FIXSTRING16;

    public char securityIDSource; //: FIXCHAR;

    public char[] securityID = new char[15]; //: FIXSTRING15;

    public char[] account = new char[14]; //: FIXSTRING14;

    public char[] packageID = new char[12]; //: FIXSTRING12;

    public char[] secondaryOrderID = new char[8]; //: FIXSTRING8;

    public char[] riskID = new char[5]; //: FIXSTRING5;

    public char[] matchingCode = new char[3]; //: FIXSTRING3;

    public char[] tradeInputDevice = new char[3]; //: FIXSTRING3;

    public char[] otherParty = new char[3]; //: FIXSTRING3;

    public char ordStatus; //: FIXCHAR;

    public char ordType; //: FIXCHAR;

    public char side; //: FIXCHAR;

    public char timeInForce; //: FIXCHAR;

    public char execType; //: FIXCHAR;

    public char orderOrigin; //: FIXCHAR;

    public char orderCapacity; //: FIXCHAR;

    public char tradeInputSource; //: FIXCHAR;

    public short clearingInstruction; //: FIXSHORT;

    public char accountCode; //: FIXCHAR;

    public byte custOrderCapacity; //: FIXONEBYTE;

    public char[] clientInfo = new char[14]; //: FIXSTRING14;

    public char[] partyID = new char[4]; //: FIXSTRING4;

    public byte partyRole; //: FIXONEBYTE;

    public char[] postingAction = new char[4]; //: FIXSTRING4;

    public char otherLegSecurityIDSource; //: FIXCHAR;

    public char[] otherLegSecurityID = new char[15]; //: FIXSTRING15;

    public char[] otherLegReferenceNo = new char[14]; //: FIXSTRING14;

    public int otherLegLastPx; //: FIXFLOAT;

    /**
     * Signed byte count for legDetails; deSerialize builds the array only when this is above zero.
     */
    public byte noLegs; //: FIXONEBYTE;

    /**
     * Stays null unless deSerialize read a positive noLegs; toString checks for null before
     * iterating.
     */
    public EuronextLegDetail[] legDetails; //: FIXREPEATINGGROUP(noLegs)

    @Override
    public void deSerialize(ByteBuffer content) {
        // Reads start at the buffer's current position and follow the buffer's byte order; the
        // statement order is the wire layout, so moving or adding a read shifts every later field.
        this.clOrdID = content.getInt();
        this.origClOrdID = content.getInt();
        this.orderID = content.getLong();
        this.crossID = content.getInt();
        this.listID = content.getInt();
        this.execID = content.getLong();
        // clOrdID through execID take 4 + 4 + 8 + 4 + 4 + 8 = 32 bytes; execRefID then adds 20,
        // reaching 52.
        for (int i = 0; i < execRefID.length; i++) execRefID[i] = (char)content.get();
        this.tradeID = content.getLong();
        this.transactTime = content.getInt();
        for (int i = 0; i < origCompID.length; i++) origCompID[i] = (char)content.get();
        this.clOrdLinkID = content.getInt();
        this.lastPx = content.getInt();
        this.price = content.getInt();
        this.stopPx = content.getInt();
        this.returnCode = content.getInt();
        this.expireDate = content.getInt();
        this.cumQty = content.getInt();
        this.lastQty = content.getInt();
        this.orderQty = content.getInt();
        this.minQty = content.getInt();
        this.leavesQty = content.getInt();
        this.qtyDelta = content.getInt();
        // A short followed by three single bytes brings the running total from 117 to 122 bytes
        // before text starts.
        this.ordRejReason = content.getShort();
        this.tradingSessionID = content.get();
        this.crossType = content.get();
        this.lastRptRequested = (char)content.get();
        for (int i = 0; i < text.length; i++) text[i] = (char)content.get();
        this.massStatusReqID = content.getInt();
        for (int i = 0; i < secondaryClOrdID.length; i++) secondaryClOrdID[i] = (char)content.get();
        // Everything up to and including securityIDSource totals 183 bytes.
        this.securityIDSource = (char)content.get();

        // account is not part of the received layout
        for (int i = 0; i < securityID.length; i++) securityID[i] = (char)content.get();
        for (int i = 0; i < packageID.length; i++) packageID[i] = (char)content.get();
        for (int i = 0; i < secondaryOrderID.length; i++) secondaryOrderID[i] = (char)content.get();
        for (int i = 0; i < riskID.length; i++) riskID[i] = (char)content.get();
        for (int i = 0; i < matchingCode.length; i++) matchingCode[i] = (char)content.get();
        for (int i = 0; i < tradeInputDevice.length; i++) tradeInputDevice[i] = (char)content.get();
        for (int i = 0; i < otherParty.length; i++) otherParty[i] = (char)content.get();
        // 232 bytes have been read at this point; the eight one-byte codes from ordStatus to
        // tradeInputSource take the total to 240.
        this.ordStatus = (char)content.get();
        this.ordType = (char)content.get();
        this.side = (char)content.get();
        this.timeInForce = (char)content.get();
        this.execType = (char)content.get();
        this.orderOrigin = (char)content.get();
        this.orderCapacity = (char)content.get();
        this.tradeInputSource = (char)content.get();
        this.clearingInstruction = content.getShort();
        this.accountCode = (char)content.get();
        this.custOrderCapacity = content.get();
        // clientInfo, partyID, partyRole and postingAction take 14 + 4 + 1 + 4 bytes, moving the
        // total from 244 to 267.
        for (int i = 0; i < clientInfo.length; i++) clientInfo[i] = (char)content.get();
        for (int i = 0; i < partyID.length; i++) partyID[i] = (char)content.get();
        this.partyRole = content.get();
        for (int i = 0; i < postingAction.length; i++) postingAction[i] = (char)content.get();
        this.otherLegSecurityIDSource = (char)content.get();
        for (int i = 0; i < otherLegSecurityID.length; i++) otherLegSecurityID[i] = (char)content.get();
        for (int i = 0; i < otherLegReferenceNo.length; i++) otherLegReferenceNo[i] = (char)content.get();
        this.otherLegLastPx = content.getInt();
        // The whole fixed part, this count byte included, is 302 bytes; each leg then adds 24, so
        // a report with 2 legs spans 302 + 48 = 350 bytes of body.
        this.noLegs = content.get();


        // A zero or negative count skips allocation, leaving legDetails as it was, which is null
        // on a fresh object.
        if (noLegs > 0) {
            legDetails = new EuronextLegDetail[noLegs];
            for (int i = 0; i < noLegs; i++) {
                // Every leg reads from the shared buffer, so legs must be decoded in sequence with
                // no other reads in between.
                EuronextLegDetail legDetail = new EuronextLegDetail();
                legDetail.deSerialize(content);
                legDetails[i] = legDetail;
            }
        }
    }

    @Override
    public String toString() {
        // Leg strings are concatenated straight after the noLegs entry with no separator; a null
        // array contributes nothing.
        String legs = "";
        if (legDetails != null) {
            for (EuronextLegDetail legDetail : legDetails) {
                legs = legs + legDetail.toString();
            }
        }
        // Text fields go through Arrays.toString, so each prints as a bracketed comma list of
        // every char in its fixed width, trailing filler included.
        return "EuronextExecutionReport{" +
                "clOrdID=" + clOrdID +
                ", origClOrdID=" + origClOrdID +
                ", orderID=" + orderID +
                ", crossID=" + crossID +
                ", listID=" + listID +
                ", execID=" + execID +
                ", execRefID=" + Arrays.toString(execRefID) +
                ", tradeID=" + tradeID +
                ", transactTime=" + transactTime +
                ", origCompID=" + Arrays.toString(origCompID) +
                ", clOrdLinkID=" + clOrdLinkID +
                ", lastPx=" + lastPx +
                ", price=" + price +
                ", stopPx=" + stopPx +
                ", returnCode=" + returnCode +
                ", expireDate=" + expireDate +
                ", cumQty=" + cumQty +
                ", lastQty=" + lastQty +
                ", orderQty=" + orderQty +
                ", minQty=" + minQty +
                ", leavesQty=" + leavesQty +
                ", qtyDelta=" + qtyDelta +
                ", ordRejReason=" + ordRejReason +
                ", tradingSessionID=" + tradingSessionID +
                ", crossType=" + crossType +
                ", lastRptRequested=" + lastRptRequested +
                ", text=" + Arrays.toString(text) +
                ", secondaryClOrdID=" + Arrays.toString(secondaryClOrdID) +
                ", securityIDSource=" + securityIDSource +
                ", securityID=" + Arrays.toString(securityID) +
                ", packageID=" + Arrays.toString(packageID) +
                ", secondaryOrderID=" + Arrays.toString(secondaryOrderID) +
                ", riskID=" + Arrays.toString(riskID) +
                ", matchingCode=" + Arrays.toString(matchingCode) +
                ", tradeInputDevice=" + Arrays.toString(tradeInputDevice) +
                ", otherParty=" + Arrays.toString(otherParty) +
                ", ordStatus=" + ordStatus +
                ", ordType=" + ordType +
                ", side=" + side +
                ", timeInForce=" + timeInForce +
                ", execType=" + execType +
                ", orderOrigin=" + orderOrigin +
                ", orderCapacity=" + orderCapacity +
                ", tradeInputSource=" + tradeInputSource +
                ", clearingInstruction=" + clearingInstruction +
                ", accountCode=" + accountCode +
                ", custOrderCapacity=" + custOrderCapacity +
                ", clientInfo=" + Arrays.toString(clientInfo) +
                ", partyID=" + Arrays.toString(partyID) +
                ", partyRole=" + partyRole +
                ", postingAction=" + Arrays.toString(postingAction) +
                ", otherLegSecurityIDSource=" + otherLegSecurityIDSource +
                ", otherLegSecurityID=" + Arrays.toString(otherLegSecurityID) +
                ", otherLegReferenceNo=" + Arrays.toString(otherLegReferenceNo) +
                ", otherLegLastPx=" + otherLegLastPx +
                ", noLegs=" + noLegs +
                legs +
                '}';
    }
}
