/*
 * Checks that OMS.getOMSType gives the SimLight enum constant for "SimLight" and an
 * OMSTypeWithSuffix for "fixTT", and that both kinds work as HashMap keys. A new OMSTypeWithSuffix
 * with the same name finds the stored entry, while "onixTT" finds none.
 */
package com.dorrovan.mmm.api.gen.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class OMSTypeTest {

    @Test
    public void omsNamesAreMapKeysByNameAndSuffix() {
        Map<OMSType, Boolean> map = new HashMap<OMSType, Boolean>();
        map.put(OMS.getOMSType("fixTT"), true);
        map.put(OMS.getOMSType("SimLight"), false);
        assertSame(OMSType.OMSTypeEnum.SimLight, OMS.getOMSType("SimLight"));
        assertEquals(Boolean.TRUE, map.get(new OMSType.OMSTypeWithSuffix("fixTT")));
        assertEquals(Boolean.FALSE, map.get(OMSType.OMSTypeEnum.SimLight));
        assertNull(map.get(new OMSType.OMSTypeWithSuffix("onixTT")));
    }
}
