/*
 * Decodes a mass quote acknowledgement body. It reads a fixed 47-byte part (quote id, reject
 * reason, 40-byte text and set count), then 26 bytes for each EuronextMassQuoteEntryResponse, so
 * two sets span 47 + 52 = 99 bytes.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextMassQuoteAcknowledgement extends EuronextResponse {

    public int quoteID;
    public short quoteRejectReason;
    public char[] text;
    public byte noQuoteSets;
    //Fields Groups
    public EuronextMassQuoteEntryResponse[] entries;

    public EuronextMassQuoteAcknowledgement() {
        this.text = new char[40];
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        // Reads no header and starts at content's current position, so the caller must already be
        // at the body; each get advances that position.
        this.quoteID = content.getInt();
        this.quoteRejectReason = content.getShort();
        // text is filled in place, one byte per char, so a later call on the same object
        // overwrites the earlier text.
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) content.get();
        }
        this.noQuoteSets = content.get();
        // The array is sized from the count just read, and each entry takes its own 26 bytes in
        // turn from the shared buffer.
        this.entries = new EuronextMassQuoteEntryResponse[this.noQuoteSets];
        for (int i = 0; i < this.noQuoteSets; i++) {
            EuronextMassQuoteEntryResponse massQuoteEntryResponse = new EuronextMassQuoteEntryResponse();
            massQuoteEntryResponse.deSerialize(content);
            this.entries[i] = massQuoteEntryResponse;
        }
    }

    @Override
    public String toString() {
        String entriesStr = "";
        for (EuronextMassQuoteEntryResponse entry : entries) {
            entriesStr += entry.toString();
        }
        return "EuronextMassQuoteAcknowledgement{" +
                "quoteID=" + quoteID +
                ", quoteRejectReason=" + quoteRejectReason +
                ", text=" + Arrays.toString(text) +
                ", noQuoteSets=" + noQuoteSets +
                entriesStr +
                '}';
    }
}
