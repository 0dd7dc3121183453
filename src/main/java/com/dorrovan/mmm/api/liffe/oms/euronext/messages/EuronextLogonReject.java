/*
 * Decodes a 50-byte logon-reject body: two ints, a short, then 40 bytes of text copied one byte
 * per char. toString joins those values into one pipe-separated line.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public class EuronextLogonReject extends EuronextResponse {

    public int lastSequenceNumberServerReceived; //: FIXINT;

    public int lastSequenceNumberServerSent; //: FIXINT;

    public short rejectReasonCode; //: FIXSHORT;

    public char[] text = new char[40]; //: FIXSTRING40; // Free format text string

    @Override
    public void deSerialize(ByteBuffer content) {
        this.lastSequenceNumberServerReceived = content.getInt();
        this.lastSequenceNumberServerSent  = content.getInt();
        this.rejectReasonCode  = content.getShort();
        for (int i = 0; i < text.length; i++) {
            text[i] = (char)content.get();
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("LogonReject: ");
        str.append("orderID=");      str.append(lastSequenceNumberServerReceived);   str.append("|");
        str.append("clOrdID=");str.append(lastSequenceNumberServerSent);str.append("|");
        str.append("rejectReasonCode=");str.append(rejectReasonCode);str.append("|");
        // StringBuilder.append(char[]) adds the 40 chars themselves rather than an array
        // reference.
        str.append("text=");    str.append(text);str.append("|");
        return str.toString();
    }

}
