package com.dorrovan.mmm.api.gen.fh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FeedHandlerTypeTest {

    @Test
    public void feedNamesParseToConstantsOrSuffixedTypes() {
        assertSame(FeedHandlerType.FeedHandlerTypeEnum.MDP3, FeedHandler.getFeedHandlerType("mdp3"));
        assertSame(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI, FeedHandler.getFeedHandlerType("EurexEMDI"));
        assertSame(FeedHandlerType.FeedHandlerTypeEnum.fix, FeedHandler.getFeedHandlerType("fix"));
        assertEquals("fixMEFF", FeedHandler.getFeedHandlerType("fixMEFF").name());
        assertNull(FeedHandler.getFeedHandlerType("NoSuchFeed"));
    }

    @Test
    public void suffixedTypesWithTheSameNameAreOneMapKey() {
        Map<FeedHandlerType, String> map = new HashMap<FeedHandlerType, String>();
        map.put(FeedHandler.getFeedHandlerType("fixMEFF"), "meff");
        // A new FeedHandlerTypeWithSuffix finds the stored value only because equality and hashing
        // go by name; "fixTT" is a different name and misses.
        assertEquals("meff", map.get(new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFF")));
        assertNull(map.get(new FeedHandlerType.FeedHandlerTypeWithSuffix("fixTT")));
    }
}
