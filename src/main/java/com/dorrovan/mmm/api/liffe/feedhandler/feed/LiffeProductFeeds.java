/*
 * Holds one product's feed descriptors and adds four slots for the A and B high/low and high/low
 * snapshot streams on top of the base set.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class LiffeProductFeeds extends ProductFeeds {
    
    public FeedDesc highLowSnapshotA = null;
    public FeedDesc highLowA = null;
    public FeedDesc highLowSnapshotB = null;
    public FeedDesc highLowB = null;

    public LiffeProductFeeds(int productNum, BaseAsset baseAsset, TradableType type) {
        super(productNum, baseAsset, type);
    }

    @Override
    public void registerFeed(FeedDesc desc) {
        // Routes by service and type; any other combination goes to the base class, and a second
        // descriptor for a slot that is already filled replaces the first.
        if( desc.service == FeedService.ServiceA && desc.type == FeedType.HighLowSnapshot ) {
            highLowSnapshotA = desc;
        } else if( desc.service == FeedService.ServiceA && desc.type == FeedType.HighLow ) {
            highLowA = desc;
        } else if( desc.service == FeedService.ServiceB && desc.type == FeedType.HighLowSnapshot ) {
            highLowSnapshotB = desc;
        } else if( desc.service == FeedService.ServiceB && desc.type == FeedType.HighLow ) {
            highLowB = desc;
        } else {
            super.registerFeed(desc);   
        }
    }
}
