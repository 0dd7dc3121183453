/*
 * Decodes a 66-byte user notification body: a 1-byte status, a 4-byte return code, 40 text bytes,
 * a 1-byte security id source, a 15-byte security id and a 5-byte risk id, each byte becoming one
 * char.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextUserNotification extends EuronextResponse {
    public byte userStatus;
    public int returnCode;
    public char[] text;
    public char securityIDSource;
    public char[] securityID;
    public char[] riskID;

    public EuronextUserNotification() {
        this.securityID = new char[15];
        this.text = new char[40];
        this.riskID = new char[5];
    }
    @Override
    public void deSerialize(ByteBuffer content) {
        this.userStatus = content.get();
        this.returnCode = content.getInt();
        // Each array is filled in place up to its constructor length. Those lengths set how many
        // bytes are consumed, and a later call overwrites the earlier values.
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) content.get();
        }
        this.securityIDSource = (char) content.get();
        for (int i = 0; i < securityID.length; i++) {
            securityID[i] = (char) content.get();
        }
        for (int i = 0; i < riskID.length; i++) {
            riskID[i] = (char) content.get();
        }
    }

    @Override
    public String toString() {
        return "EuronextUserNotification{" +
                "userStatus=" + userStatus +
                ", returnCode=" + returnCode +
                ", text=" + Arrays.toString(text) +
                ", securityIDSource=" + securityIDSource +
                ", securityID=" + Arrays.toString(securityID) +
                ", riskID=" + Arrays.toString(riskID) +
                '}';
    }
}
