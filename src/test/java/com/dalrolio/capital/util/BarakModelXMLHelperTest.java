package com.dalrolio.capital.util;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BarakModelXMLHelperTest {

    @Test
    public void xmlReadsBackToAnEqualValue() {
        HashSet<String> removed = new HashSet<String>(Arrays.asList("a", "b"));
        BarakModelXMLHelper helper = BarakModelXMLHelper.getInstance();
        assertEquals(removed, helper.fromXml(helper.toXml(removed)));
        assertNull(helper.fromXml(null));
        assertNull(helper.fromXml(""));
    }
}
