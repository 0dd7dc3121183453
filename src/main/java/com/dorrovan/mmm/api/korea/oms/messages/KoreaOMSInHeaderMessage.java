/*
 * Holds the 17-char inner header: a 4-char uid, a one-char client id, a 4-char message kind, a
 * 7-digit sequence and a 1-char enc. One constructor slices these from a decoded message at a
 * given offset. The other builds them for sending, and getInHeaderMessage joins them back in the
 * same order.
 */
package com.dorrovan.mmm.api.korea.oms.messages;

import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;

public class KoreaOMSInHeaderMessage {
    public static int length = 4 + 1 + 4 + 7 + 1;
    protected String uid;
    protected char cid;
    protected KoreaOMSMessageKind kindKoreaOMS;
    protected String seq;
    protected String enc;

    /**
     * Reads length chars starting at offset, so they must be present; the kind must match a
     * KoreaOMSMessageKind name exactly, or valueOf throws IllegalArgumentException.
     */
    public KoreaOMSInHeaderMessage(String message, int offset) {
        int last = offset;
        uid = message.substring(last, last + 4);
        last += 4;
        cid = message.charAt(last);
        last += 1;
        kindKoreaOMS = KoreaOMSMessageKind.valueOf(message.substring(last, last + 4));
        last += 4;
        seq = message.substring(last, last + 7);
        last += 7;
        enc = message.substring(last, last + 1);
    }

    public KoreaOMSInHeaderMessage(String uid, char clientId, KoreaOMSMessageKind kindKoreaOMS, long seq, String enc) {
        this.uid = uid;
        this.cid = clientId;
        this.kindKoreaOMS = kindKoreaOMS;
        // Zero-pads to seven digits, so 42 becomes "0000042"; only 0 to 9999999 fit the seven-char
        // field.
        this.seq = String.format("%07d",seq);
        this.enc = enc;
    }

    public String getUid() {
        return uid;
    }

    public char getCid() {
        return cid;
    }

    public KoreaOMSMessageKind getKind() {
        return kindKoreaOMS;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = String.format("%07d",seq);
    }

    public String getEnc() {
        return enc;
    }

    public String getInHeaderMessage(){
        // The enum name gives the four kind chars, so the output is 17 chars when each field holds
        // its width.
        return uid + cid + kindKoreaOMS + seq + enc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final KoreaOMSInHeaderMessage that = (KoreaOMSInHeaderMessage) o;

        if (cid != that.cid) return false;
        if (enc != null ? !enc.equals(that.enc) : that.enc != null) return false;
        if (kindKoreaOMS != that.kindKoreaOMS) return false;
        if (seq != null ? !seq.equals(that.seq) : that.seq != null) return false;
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (int) cid;
        result = 31 * result + (kindKoreaOMS != null ? kindKoreaOMS.hashCode() : 0);
        result = 31 * result + (seq != null ? seq.hashCode() : 0);
        result = 31 * result + (enc != null ? enc.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "KoreaOMSInHeaderMessage{" +
                "uid='" + uid + '\'' +
                ", cid=" + cid +
                ", kindKoreaOMS=" + kindKoreaOMS +
                ", seq='" + seq + '\'' +
                ", enc='" + enc + '\'' +
                '}';
    }
}
