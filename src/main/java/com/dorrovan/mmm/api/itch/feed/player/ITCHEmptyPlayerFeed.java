/*
 * Supplies a GlimpseTCPFeed base that does no network work: it reports itself as connected at all
 * times, declines reconnection, and turns connect and disconnect into no-ops, with its properties
 * fixed to NFXProperties.instance.
 */
package com.dorrovan.mmm.api.itch.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.live.GlimpseTCPFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

import java.io.IOException;

public abstract class ITCHEmptyPlayerFeed extends GlimpseTCPFeed
{
    public ITCHEmptyPlayerFeed(FeedType feedType, FeedDesc feedDesc)
    {
        super(feedType, feedDesc, NFXProperties.instance);
    }

    @Override
    public boolean shouldReconnect()
    {
        return false;
    }

    @Override
    public boolean isConnected()
    {
        // Returned unconditionally, since connect never runs any step that could fail.
        return true;
    }

    @Override
    public void connect() throws IOException
    {
        return;
    }

    @Override
    public void disconnect() throws IOException
    {
        return;
    }
}
