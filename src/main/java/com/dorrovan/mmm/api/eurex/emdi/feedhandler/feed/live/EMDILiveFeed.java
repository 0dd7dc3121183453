/*
 * Connects an EMDI feed to the live A and B streams through a LiveHelper and starts the listener
 * threads that parse them. The constructor labels the main and backup parse tasks with the address
 * and port of the stream each one reads. It uses the same main-stream rule as the channel choice
 * in the parent class. disconnect acts only after connect has completed.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live;

import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIAbstractFeed;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.IOException;

import org.apache.log4j.Logger;

public class EMDILiveFeed extends  EMDIAbstractFeed{

	protected static final Logger log = Logger.getLogger(EMDILiveFeed.class);
	
	private final LiveHelper liveHelper;

    private boolean connected = false;
    
	public EMDILiveFeed(EMDITemplatesProvider templatesProvider,
			FeedType feedType,Parser parser, FeedDesc feedA, FeedDesc feedB, AbstractFeedHandler feedHandler) {
		super(templatesProvider, feedType, parser, feedHandler, feedA, feedB
				);
		this.liveHelper = new LiveHelper(this, EMDIProperties.instance, feedA, feedB);
		// Non-delta feeds treat A as main when mainFeed is "A"; delta feeds use feedA.isMain.
		boolean isAMain = (!FeedType.Delta.equals(feedType)?"A".equals(EMDIProperties.instance.getMainFeed()):feedA.isMain);
		this.parseMainFeedTask.ipAndPort = isAMain ? liveHelper.getAIpAndPort() : liveHelper.getBIpAndPort();
        this.parseBackupFeedTask.ipAndPort = isAMain ? liveHelper.getBIpAndPort() : liveHelper.getAIpAndPort();
	}

	@Override
    public void connect() throws IOException {
    	connected = false;
        boolean connectToA, connectToB;
    	// In single-feed mode only the main stream is joined, otherwise both are; for example,
    	// single-feed, non-delta and mainFeed "B" give connectToA false and connectToB true.
    	if(!FeedType.Delta.equals(feedType)){
        	connectToA = !EMDIProperties.instance.isSingleFeed() || "A".equals(mainFeed);
        	connectToB = !EMDIProperties.instance.isSingleFeed() || "B".equals(mainFeed);
    	}else{
    		connectToA = !EMDIProperties.instance.isSingleFeed() || feedA.isMain;
    		connectToB = !EMDIProperties.instance.isSingleFeed() || feedB.isMain;
    	}
    	if(connectToA)
            liveHelper.connectA();
    	if(connectToB)
            liveHelper.connectB();
        
        // The flag is set before the listener threads start, and the backup thread starts only
        // when both streams are joined.
        connected = true;
        
        if(!EMDIProperties.instance.isSingleFeed())
            new Thread(this.parseBackupFeedTask,getName() + " backup listener").start();
        new Thread(this.parseMainFeedTask,getName() + " main listener").start();
    }	

    @Override
    public boolean shouldReconnect() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() throws IOException {
        if (isConnected()){
            connected = false;
            liveHelper.disconnect();            
        }
    }

    public LiveHelper getLiveHelper() {
        return liveHelper;
    }

}
