/*
 * Parses and builds the fixed 20-character header that starts each HFT message: body length (4),
 * message type (1), response code (4), sequence number (10) and count (1). setHeaderMessage reads
 * an incoming header into the fields. updateHeadMessage fills them from values, and
 * getHeaderMessage writes them back in the same order, so reading and writing share one layout.
 * Order messages refresh only the sequence, through the one-argument overload.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages;

import com.dalrolio.capital.util.StringUtils;

import java.nio.charset.Charset;

public class KoreaOMSHeaderHFTMessage {
    protected String bodyLength;
    protected char msgType;
    protected String responseCode;
    protected String msgSeqNum;
    protected char msgCount;

    /**
     * The sum of the five field widths, 4+1+4+10+1.
     */
    public static int head_length = 20;

    /**
     * Decodes the bytes as ISO-2022-KR and moves a running offset across the text, so positions
     * count decoded characters rather than bytes; text shorter than 20 characters throws
     * StringIndexOutOfBoundsException. The returned offset is always 20 and marks where the body
     * begins.
     */
    public int setHeaderMessage(byte[] inMessage) {
        String message = new String(inMessage, Charset.forName("ISO-2022-KR"));

        int start = 0;
        int end = start + 4;
        bodyLength = message.substring(start, end);
        start = end;

        end = start + 1;
        msgType = message.charAt(start);
        start = end;

        end = start + 4;
        responseCode = message.substring(start, end);
        start = end;

        end = start + 10;
        msgSeqNum = message.substring(start,end);
        start = end;

        end = start + 1;
        msgCount = message.charAt(start);
        start = end;

        return start;
    }

    public void updateHeadMessage(
            String bodyLength,
            char msgType,
            String responseCode,
            String msgSeqNum,
            char msgCount
    ) {
        // The widths 4, 4 and 10 match what setHeaderMessage slices.
        this.bodyLength = StringUtils.addLeadingZeros(bodyLength, 4);
        this.msgType = msgType;
        this.responseCode = StringUtils.addLeadingZeros(responseCode, 4);
        this.msgSeqNum = StringUtils.padWithZeros(msgSeqNum, 10);
        this.msgCount = msgCount;
    }

    /**
     * Changes only the sequence number and leaves the other four fields as the full overload or
     * setHeaderMessage set them.
     */
    public void updateHeadMessage(String msgSeqNum) {
        this.msgSeqNum = StringUtils.padWithZeros(msgSeqNum, 10);
    }

    public String getHeaderMessage() {
        return bodyLength + msgType + responseCode + msgSeqNum
                + msgCount;
    }

    public String getBodyLength() {
        return bodyLength;
    }

    public char getMsgType() {
        return msgType;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getMsgSeqNum() {
        return msgSeqNum;
    }

    /**
     * Returns the character's code value, so a count of '1' reads as 49.
     */
    public int getMsgCount() {
        return msgCount;
    }

    //<editor-fold desc="equals, hashcode and toString">

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KoreaOMSHeaderHFTMessage that = (KoreaOMSHeaderHFTMessage) o;

        if (bodyLength != null ? !bodyLength.equals(that.bodyLength) : that.bodyLength != null) return false;
        if (msgType != that.msgType) return false;
        if (responseCode != null ? !responseCode.equals(that.responseCode) : that.responseCode != null) return false;
        if (msgSeqNum != null ? !msgSeqNum.equals(that.msgSeqNum) : that.msgSeqNum != null) return false;
        return msgCount == that.msgCount;
    }

    @Override
    public int hashCode() {
        int result = bodyLength != null ? bodyLength.hashCode() : 0;
        result = 31 * result + (int) msgType;
        result = 31 * result + (responseCode != null ? responseCode.hashCode() : 0);
        result = 31 * result + (msgSeqNum != null ? msgSeqNum.hashCode() : 0);
        result = 31 * result + (int) msgCount;
        return result;
    }

    @Override
    public String toString() {
        return "KoreaOMSHeaderHFTMessage{" +
                "bodyLength='" + bodyLength +
                ", msgType='" + msgType +
                ", responseCode=" + responseCode +
                ", msgSeqNum=" + msgSeqNum +
                ", msgCount=" + msgCount +
                '}';
    }
    
    //</editor-fold>
}
