package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EuronextLogonTest {

    @Test
    public void headerCarriesTheGivenSequenceNumber() {
        EuronextLogon logon = new EuronextLogon((short) 30, "5551".toCharArray(), "BARAK".toCharArray());
        ByteBuffer serialized = logon.serialize(7);
        // msgSeqNum follows the 2-byte type and the 2-byte body length
        assertEquals(7, serialized.getInt(4));
    }
}
