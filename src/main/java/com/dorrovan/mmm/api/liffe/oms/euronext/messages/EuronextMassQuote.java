/*
 * Builds the outgoing mass quote request. fillMessage turns a MassQuote into one
 * EuronextMassQuoteEntry per quote, and serialize writes the header, the fixed fields and each
 * entry into a buffer sized from header.bodyLength. The fixed fields after the header take 45
 * bytes (4 + 2 + 1 + 1 + 16 + 14 + 1 + 5 + 1), which leaves 8 bytes of the 53-byte base for what
 * serializeHeader writes first. serialize does not check that noQuoteEntries, entries and the
 * length agree; fillMessage keeps all three in step.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.orders.twosided.MassQuote;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextMassQuote extends EuronextRequest {
    public static final short BODY_LENGTH = 53;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.MassQuote;

    public int quoteID;
    public short clearingInstruction;
    public char accountCode;
    public byte custOrderCapacity;
    public char[] secondaryClOrdID;
    public char[] clientInfo;
    public char securityIDSource;
    public char[] riskID;
    public byte noQuoteEntries;
    //Fields Groups
    public EuronextMassQuoteEntry[] entries;

    public EuronextMassQuote() {
        super();
        this.secondaryClOrdID = new char[16];
        this.clientInfo = new char[14];
        this.riskID = new char[5];
        header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        // These defaults go out as single bytes unless the caller changes them.
        accountCode = 'M';
        securityIDSource = '8';
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        // body length grows with each quote entry added in fillMessage
        serializedContent = ByteBuffer.allocate(header.bodyLength);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(quoteID);
        serializedContent.putShort(clearingInstruction);
        serializedContent.put((byte) accountCode);
        serializedContent.put(custOrderCapacity);
        // Each char is written as its low byte, with no terminator, so the constructor lengths of
        // 16, 14 and 5 are the field widths on the wire.
        for (char aSecondaryClOrdID : secondaryClOrdID) {
            serializedContent.put((byte) aSecondaryClOrdID);
        }
        for (char aClientInfo : clientInfo) {
            serializedContent.put((byte) aClientInfo);
        }
        serializedContent.put((byte) securityIDSource);
        for (char aRiskID : riskID) {
            serializedContent.put((byte) aRiskID);
        }
        serializedContent.put(noQuoteEntries);
        // Before any fillMessage call, entries is null, noQuoteEntries is 0 and the length is the
        // 53-byte base, so skipping the loop still fills the buffer exactly.
        if (entries != null) {
            for (EuronextMassQuoteEntry entry : entries) {
                entry.serialize(serializedContent);
            }
        }
        // The buffer is returned without flip, so its position is at the end of the written bytes.
        return serializedContent;
    }

    /**
     * Each call sets header.bodyLength to the fixed part plus 32 bytes per quote, e.g. 3 quotes
     * give 53 + 96 = 149.
     */
    public void fillMessage(MassQuote massQuote) {
        // Resetting to the base first stops a second call on the same object from adding onto the
        // previous total.
        header.bodyLength = BODY_LENGTH;
        // The count is narrowed to a signed byte, so it must be at most 127 for the array below to
        // match the quote list.
        this.noQuoteEntries = (byte) massQuote.getQuotes().size();
        this.entries = new EuronextMassQuoteEntry[this.noQuoteEntries];
        for (int i = 0; i < this.noQuoteEntries; i++) {
            // Each new entry keeps sideRevised at the char default of zero, and serialize writes
            // that as a zero byte unless it is set afterward.
            EuronextMassQuoteEntry massQuoteEntry = new EuronextMassQuoteEntry();
            massQuoteEntry.fillMessage(massQuote.getQuote(i));
            this.entries[i] = massQuoteEntry;
            header.bodyLength += EuronextMassQuoteEntry.BODY_LENGTH;
        }
    }

    @Override
    public String toString() {
        String entriesStr = "";
        for (EuronextMassQuoteEntry entry : entries) {
            entriesStr += entry.toString();
        }
        return "EuronextMassQuote{" +
                "quoteID=" + quoteID +
                ", clearingInstruction=" + clearingInstruction +
                ", accountCode=" + accountCode +
                ", custOrderCapacity=" + custOrderCapacity +
                ", secondaryClOrdID=" + Arrays.toString(secondaryClOrdID) +
                ", clientInfo=" + Arrays.toString(clientInfo) +
                ", securityIDSource=" + securityIDSource +
                ", riskID=" + Arrays.toString(riskID) +
                ", noQuoteEntries=" + noQuoteEntries +
                entriesStr +
                '}';
    }
}
