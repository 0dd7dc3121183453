package com.dorrovan.mmm.api.gen.fh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FeedHandlerTypeTest {

    @Test
    public void lowercasedNameFindsTheConstant() {
        assertSame(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI, FeedHandlerType.FeedHandlerTypeEnum.stringToFeedHandlerType.get("eurexemdi"));
        assertSame(FeedHandlerType.FeedHandlerTypeEnum.MXHSV, FeedHandlerType.FeedHandlerTypeEnum.stringToFeedHandlerType.get("mxhsv"));
        assertNull(FeedHandlerType.FeedHandlerTypeEnum.stringToFeedHandlerType.get("MXHSV"));
    }

    @Test
    public void suffixedTypesWithTheSameNameAreOneMapKey() {
        Map<FeedHandlerType, String> map = new HashMap<FeedHandlerType, String>();
        map.put(new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFF"), "meff");
        assertEquals("meff", map.get(new FeedHandlerType.FeedHandlerTypeWithSuffix("fix" + "MEFF")));
        assertNull(map.get(new FeedHandlerType.FeedHandlerTypeWithSuffix("fixTT")));
        assertEquals("fixMEFF", new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFF").toString());
        assertNotEquals(new FeedHandlerType.FeedHandlerTypeWithSuffix("fix"), FeedHandlerType.FeedHandlerTypeEnum.fix);
    }
}
