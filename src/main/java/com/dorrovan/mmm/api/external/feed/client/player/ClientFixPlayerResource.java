/*
 * Replays a recording's FIX reference data for the client feed in place of a live FIX session.
 * start loads the recording into the inherited player data processor and sets the started flag
 * only after that load returns. connect polls that flag on the global timer and reports login
 * success once it is set, so a login is signalled only after a recording has been loaded.
 * disconnect forwards to the player data processor.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.MarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

public class ClientFixPlayerResource extends FixPlayerResource {
    public ClientFixPlayerResource(FeedHandlerListeners listeners, FixApplicationLoginListener<AbstractFixResource> loginListener, MarketsManager marketsManager, FeedHandler fixFeedHandler, IndexesAndWeights indicesAndWeights, FixDataProcessListener fixDataProcessListener, String quickFixPathSettings, String propertiesFilePath, Predicate<TradableGroup> tradableGroupPredicate, Predicate<Tradable> tradablePredicate) {
        super(listeners, loginListener, marketsManager, fixFeedHandler, indicesAndWeights, fixDataProcessListener, quickFixPathSettings, propertiesFilePath, tradableGroupPredicate, tradablePredicate);
    }

    @Override
    protected MarketDataProcessor initMarketDataProcessor() {
        return null;
    }

    @Override
    public void start(FixRecording recording, RecordingsManagerState state) {
        // Cleared first so a restart hides the previous recording until the new one is loaded; if
        // loading throws, the flag stays false and the wrapped PlatformException reaches the
        // caller.
        started = false;
        try {
            playerFixDataProcessor.initWithRecording(recording, transportDictionary, dataDictionary, null);
        } catch (Exception e) {
            throw new PlatformException("Fix player could not start from recording", e);
        }
        started = true;
    }

    @Override
    public void connect() {
        // Passes 100 ms for both timer arguments; the task removes itself from the global timer
        // before notifying the login listener, so each connect call reports the login once.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                if (started) {
                    GlobalTimer.getInstance().releaseIfTaskExist(this);
                    loginListener.loginSucceeded(ClientFixPlayerResource.this);
                }
            }
        }, 100L, 100L);
    }

    @Override
    public void disconnect() {
        playerFixDataProcessor.disconnect();
    }
}
