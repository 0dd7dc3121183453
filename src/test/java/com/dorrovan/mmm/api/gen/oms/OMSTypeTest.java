package com.dorrovan.mmm.api.gen.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class OMSTypeTest {

    @Test
    public void suffixedTypesWithTheSameNameAreOneMapKey() {
        Map<OMSType, Boolean> map = new HashMap<OMSType, Boolean>();
        map.put(new OMSType.OMSTypeWithSuffix("fixTT"), true);
        map.put(OMSType.OMSTypeEnum.SimLight, false);
        assertEquals(Boolean.TRUE, map.get(new OMSType.OMSTypeWithSuffix("fix" + "TT")));
        assertEquals(Boolean.FALSE, map.get(OMSType.OMSTypeEnum.valueOf("SimLight")));
        assertNull(map.get(new OMSType.OMSTypeWithSuffix("onixTT")));
        assertEquals("fixTT", new OMSType.OMSTypeWithSuffix("fixTT").name());
    }
}
