/*
 * Chooses the feed factory once, when the class is first loaded, from the configured feed source.
 * Live gives the live factory, Manager gives the manager factory, and any other source falls back
 * to the live factory. Callers read the shared static field.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live.EMDILiveFeedFactory;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.player.EMDIManagerFeedFactory;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

/**
 * EMDIFeedFactory is the constructor of all type of feeds
 */

public class EMDIFeedFactory {

    public static EMDIFeedFactoryInterface factory;
    
    static {
        FeedSource feedSource = EMDIProperties.instance.getFeedSource();
        switch(feedSource){
        case Live: factory = new EMDILiveFeedFactory();break;
        case Manager: factory = new EMDIManagerFeedFactory();break;
        default: factory = new EMDILiveFeedFactory(); 
        }
        }

}
