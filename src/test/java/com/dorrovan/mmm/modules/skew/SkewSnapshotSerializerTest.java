/*
 * Serializes a two-strike skew map and parses it back. It expects both pairs in ascending strike
 * order, and a skew of 1234.5, with four digits before the point, to come back intact.
 */
package com.dorrovan.mmm.modules.skew;

import org.junit.Test;

import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

public class SkewSnapshotSerializerTest {

    @Test
    public void skewOfAThousandOrMoreSurvivesTheRoundTrip() {
        TreeMap<Float, Double> skewMap = new TreeMap<Float, Double>();
        skewMap.put(100f, 1234.5);
        skewMap.put(200f, 0.25);

        List<StrikeSkewPairModel> pairs = SkewSnapshotSerializer.parseSkewSnapshot(SkewSnapshotSerializer.serializeSkewSnapshot(skewMap));

        assertEquals(2, pairs.size());
        assertEquals(1234.5, pairs.get(0).getSkew(), 0.001);
        assertEquals(0.25, pairs.get(1).getSkew(), 0.001);
    }
}
