/*
 * Callback that receives the collected product feeds after fixed data processing succeeds.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;

public interface FixedDataCollectedListener {
    void fixDataCollected(Header<ProductFeeds> products);
}
