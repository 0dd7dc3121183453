package com.dorrovan.mmm.utils.javolution;

import javolution.text.TypeFormat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BufferCharSequenceTest {

    @Test
    public void readsTheRegionOfTheBytes() {
        byte[] body = "35=8\u000138=1250\u0001".getBytes();
        BufferCharSequence seq = new BufferCharSequence(body);
        seq.changeRegion(8, 4);
        assertEquals(1250, TypeFormat.parseInt(seq));
        seq.changeRegion(0, 2);
        assertEquals("35", seq.toString());
    }
}
