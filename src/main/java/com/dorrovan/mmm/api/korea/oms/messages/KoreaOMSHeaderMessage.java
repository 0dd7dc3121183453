/*
 * Reads and writes a fixed-width header made of one SOH char, a 4-char message id, the 17-char
 * inner header, a 10-char time, a one-char data count and a 3-byte big-endian data size.
 * setHeaderMessage fills the fields from raw bytes and returns where the body starts. The
 * updateHeadMessage variants set the fields for sending and stamp the time from the market clock.
 * getHeaderMessage joins the fields back in the same order. The seq-only update changes the inner
 * header already held, so a parse or full update must come first.
 */
package com.dorrovan.mmm.api.korea.oms.messages;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.nio.charset.Charset;
import java.util.Date;

public class KoreaOMSHeaderMessage {

    /**
     * Total header width is 1 + 4 + 17 + 10 + 1 + 3 = 36 chars, which is also the offset
     * setHeaderMessage returns.
     */
    public static int head_length = 1 + 4 + KoreaOMSInHeaderMessage.length + 10 + 1 + 3;
    protected char soh = (char) 1;
    protected String msgId;
    protected KoreaOMSInHeaderMessage in;
    protected String time;
    protected int dataCount;
    protected int dataSize;
    /**
     * These are the place weights of the first two size bytes, 256 squared and 256.
     */
    private final static int NP1 = 65536;
    private final static int NP2 = 256;

    /**
     * The input needs at least head_length bytes, or substring throws; an inner kind that is not a
     * KoreaOMSMessageKind name makes the inner constructor throw.
     */
    public int setHeaderMessage(byte[] inMessage){
        // Offsets below count decoded chars, not bytes; ISO-8859-1 decodes each byte to a single
        // char, so they match byte positions.
        final String message = new String(inMessage, Charset.forName("ISO-8859-1"));
        dataSize = 0;
        int last = 0;
        soh = message.charAt(last);
        last += 1;
        msgId = message.substring(last, last + 4);
        last += 4;
        in = new KoreaOMSInHeaderMessage(message,last);
        last += KoreaOMSInHeaderMessage.length;
        time = message.substring(last, last + 10);
        last += 10;
        // The count is the raw value of one char.
        dataCount = message.charAt(last);
        last += 1;
        String dataSizeBytes = message.substring(last, last + 3);
        last += 3;
        // Size digits are read most significant first, so bytes 0, 1 and 44 give 0*65536 + 1*256 +
        // 44 = 300.
        for(int i = 0;  i < 3; i++){
            char chari = dataSizeBytes.charAt(i);
            int charAti = chari;
            if (charAti > 255){
                System.out.println("charAtInt[" + i + "]=" +charAti);
                charAti = charAti%256;
            }
            // The compound assignment narrows the double sum back to int.
            dataSize += (charAti * Math.pow(256d,2 - i));
        }
        return last;
    }

    public void updateHeadMessage(String msgId, KoreaOMSInHeaderMessage in, int dataCount, int dataSize) {
        this.msgId = msgId;
        this.in = in;
        this.time = getCurrentTime();
        this.dataCount = dataCount;
        this.dataSize = dataSize;
    }

    public void updateHeadMessage(long seq){
        // This changes the inner header object in place, so anything else holding the same object
        // sees the new sequence.
        in.setSeq(seq);
        this.time = getCurrentTime();

    }

    /**
     * The size is turned back into chars with ISO-8859-1, which maps these bytes one to one, so
     * the output length matches head_length.
     */
    public String getHeaderMessage(){
        return soh +
                msgId +
                in.getInHeaderMessage() +
                time +
                ((char) dataCount) +
                new String(createDataSizeForOutgoingMessage(dataSize), Charset.forName("ISO-8859-1"))
                ;
    }
    /**
     * Splits a size into three base-256 digits: 300 gives 300/65536 = 0, then 300/256 = 1 leaving
     * 44, so the bytes are 0, 1, 44.
     */
    public static byte[] createDataSizeForOutgoingMessage(int messageSize){
        byte[] dataSize = new byte[3];
        int remSize = messageSize;
        dataSize[0] = (byte) (remSize/NP1);
        remSize -= (NP1 * dataSize[0]);
        dataSize[1] = (byte) (remSize/NP2);
        remSize -= (NP2 * dataSize[1]);
        dataSize[2] = (byte) remSize;
        return dataSize;
    }

    /**
     * Uses market time, not wall-clock time; HHmmss.SSS is exactly the ten chars the header
     * reserves.
     */
    public static String getCurrentTime() {
        return DateUtils.dateToString(new Date(MarketTimeManager.instance.getMarketTime()), "HHmmss.SSS");
    }

    public String getMsgId() {
        return msgId;
    }

    public KoreaOMSInHeaderMessage getIn() {
        return in;
    }

    public String getTime() {
        return time;
    }

    public int getDataCount() {
        return dataCount;
    }

    public int getDataSize() {
        return dataSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final KoreaOMSHeaderMessage that = (KoreaOMSHeaderMessage) o;

        if (dataCount != that.dataCount) return false;
        if (dataSize != that.dataSize) return false;
        if (in != null ? !in.equals(that.in) : that.in != null) return false;
        if (msgId != null ? !msgId.equals(that.msgId) : that.msgId != null) return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = msgId != null ? msgId.hashCode() : 0;
        result = 31 * result + (in != null ? in.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + dataCount;
        result = 31 * result + dataSize;
        return result;
    }

    @Override
    public String toString() {
        return "KoreaOMSHeaderMessage{" +
                "msgId='" + msgId + '\'' +
                ", in=" + in +
                ", time='" + time + '\'' +
                ", dataCount=" + dataCount +
                ", dataSize=" + dataSize +
                '}';
    }
}
