/*
 * Builds the three parsers a market uses: a fixed data parser, a snapshot parser given two depth
 * maps, the useGlobexMap flag, a depth and a completion listener, and a delta parser given an id
 * map.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;

import java.util.Map;

public interface ParserFactory {
    AbstractFixedDataParser createFixedDataParser();

    Parser createSnapshotParser(MarketFeeds marketFeeds, SnapshotProcessedListener listener,
                                Map<Integer, Integer> depthsPerGlobex, Map<Integer, Integer> depthsPerOrd,
                                boolean useGlobexMap, int depth);

    DeltaParser createDeltaParser(MarketFeeds marketFeeds, Map<Integer, Integer> idToMG);
}
