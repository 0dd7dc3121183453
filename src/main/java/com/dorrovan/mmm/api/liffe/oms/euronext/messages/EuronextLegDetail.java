/*
 * Decodes one 24-byte leg record: a one-byte source code, a 15-byte identifier, then the two ints
 * legLastPx and legLastQty. EuronextExecutionReport calls deSerialize once per leg on its shared
 * buffer.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextLegDetail extends EuronextResponse{

    public char legSecurityIDSource; //: FIXCHAR;

    public char[] legSecurityID = new char[15]; //: FIXSTRING15;

    /**
     * Raw 32-bit wire value; no scaling is applied here.
     */
    public int legLastPx; //: FIXFLOAT;

    public int legLastQty; //: FIXINT;

    @Override
    public void deSerialize(ByteBuffer content) {
        this.legSecurityIDSource = (char)content.get();
        for (int i = 0; i < legSecurityID.length; i++) legSecurityID[i] = (char)content.get();
        this.legLastPx = content.getInt();
        this.legLastQty = content.getInt();
    }

    @Override
    public String toString() {
        return "EuronextLegDetail{" +
                "legSecurityIDSource=" + legSecurityIDSource +
                ", legSecurityID=" + Arrays.toString(legSecurityID) +
                ", legLastPx=" + legLastPx +
                ", legLastQty=" + legLastQty +
                '}';
    }
}
