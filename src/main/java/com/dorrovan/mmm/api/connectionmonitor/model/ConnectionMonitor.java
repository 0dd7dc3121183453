/*
 * Keeps one shared registry of monitorable feeds and, once connected() is called, polls their
 * health on the global timer. On each tick, while monitoring is active, it compares every feed's
 * current status with the last one it stored. When the status differs, it tells the change
 * listeners and shows a warning or info message; it then records the status and tells the
 * every-tick listeners. Feeds and listeners sit in Header lists and are called in the order they
 * were added. It also builds, lazily and once, the set of stock and future groups named as main
 * tradables for each configured feed handler.
 */
package com.dorrovan.mmm.api.connectionmonitor.model;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedStatusListener;
import com.dorrovan.mmm.api.connectionmonitor.util.NewFeedCreatedListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.api.safetysettings.FeedSafetySettings;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConnectionMonitor {

    private static final ConnectionMonitor ourInstance = new ConnectionMonitor();
    /**
     * Filled on the first call to getSafetyAssets and returned as-is afterwards, so later property
     * changes are not reflected.
     */
    private HashSet<TradableGroup> tradableGroups = null;

    public static ConnectionMonitor getInstance() {
        return ourInstance;
    }

    /**
     * Last status the timer saw for each feed ID; seeded to valid for every feed known when start
     * runs.
     */
    private Map<String, ConnectionStatus> feedsToActiveStatus = new HashMap<String, ConnectionStatus>();
    private final Header<ConnectionMonitorableFeed> feeds = new Header<ConnectionMonitorableFeed>();
    private final Header<NewFeedCreatedListener> newFeedCreatedListeners = new Header<NewFeedCreatedListener>();
    private final Header<FeedStatusListener> feedStatusListeners = new Header<FeedStatusListener>();
    private final Header<FeedStatusListener> feedStatusChangedListeners = new Header<FeedStatusListener>();

    /**
     * Read once from the global properties when the singleton is created; only setActive changes
     * it afterwards.
     */
    private boolean isActive = GlobalProperties.getInstance().enableFeedMonitor();

    private ConnectionMonitor() {
    }

    /**
     * Listeners hear about a feed only when it is added here, so a listener that registers later
     * must read earlier feeds from getFeeds.
     */
    public void addFeed(ConnectionMonitorableFeed feed) {
        feeds.addLast(feed);
        notifyNewFeedCreatedListeners(feed);
    }

    public void addNewFeedCreatedListeners(NewFeedCreatedListener listener) {
        newFeedCreatedListeners.addLast(listener);
    }

    private void notifyNewFeedCreatedListeners(ConnectionMonitorableFeed feed) {
        // Walks from the node after the header until isNotHeader() is false, so listeners run in
        // the order they were added.
        for (Node<NewFeedCreatedListener> node = newFeedCreatedListeners.next(); node.isNotHeader(); node=node.next()) {
            node.value.newFeedCreated(feed);
        }
    }

    public void addFeedStatusListenersListeners(FeedStatusListener listener) {
        feedStatusListeners.addLast(listener);
    }

    private void notifyFeedStatusListenersListeners(ConnectionMonitorableFeed feed, ConnectionStatus newStatus) {
        for (Node<FeedStatusListener> node = feedStatusListeners.next(); node.isNotHeader(); node=node.next()) {
            node.value.feedStatus(feed, newStatus);
        }
    }

    public void addFeedStatusChangedListener(FeedStatusListener listener) {
        feedStatusChangedListeners.addLast(listener);
    }

    private void notifyFeedStatusChanged(ConnectionMonitorableFeed feed, ConnectionStatus newStatus) {
        for (Node<FeedStatusListener> node = feedStatusChangedListeners.next(); node.isNotHeader(); node=node.next()) {
            node.value.feedStatus(feed, newStatus);
        }
    }

    public Header<ConnectionMonitorableFeed> getFeeds() {
        return feeds;
    }

    public void connected() {
        start();
    }

    private void start() {
        for (Node<ConnectionMonitorableFeed> node = feeds.next(); node.isNotHeader(); node=node.next()) {
            // Seeding with valid means the first tick reports only feeds that are not valid. A
            // feed added after start has no entry, so get returns null and its first tick always
            // counts as a change, even when it is valid.
            feedsToActiveStatus.put(node.value.getID(), ConnectionStatus.valid);
        }


        // Scheduled with 14000 and 2000 millisecond arguments; the task reads isActive on every
        // run.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                // While inactive, nothing is polled and stored statuses stay as they were, so
                // after re-enabling, each status is compared with the last one seen while active.
                if (isActive) {
                    for (Node<ConnectionMonitorableFeed> node = feeds.next(); node.isNotHeader(); node=node.next()) {
                        final ConnectionMonitorableFeed feed = node.value;
                        final ConnectionStatus status = feed.isValid();

                        if (status != feedsToActiveStatus.get(feed.getID())) {
                            // status has changed
                            notifyFeedStatusChanged(feed, status);

                            if (status != ConnectionStatus.valid) {
                                if (GlobalProperties.getInstance().shouldNotifyDisconnect()) {
                                    // long_delay quotes twice the configured maximum silence for
                                    // the feed's handler type; with a maximum of 30, the message
                                    // says 60 seconds.
                                    if (status == ConnectionStatus.long_delay) {
                                        PlatformUIUtils.reportWarningMsg("Feed " + feed.getID() + " Did not send any message in the last " + 2 * FeedSafetySettings.getInstance().getFeedMaxTimeNoMessage(feed.getFeedHandlerType()) + " Seconds");
                                    } else if (status == ConnectionStatus.delay) {
                                        PlatformUIUtils.reportWarningMsg("Feed " + feed.getID() + " Did not send any message in the last " + FeedSafetySettings.getInstance().getFeedMaxTimeNoMessage(feed.getFeedHandlerType()) + " Seconds");
                                    }
                                    // The sound plays for both delay and long_delay, but only when
                                    // disconnect notification is enabled; a return to valid is
                                    // always reported, whatever that setting is.
                                    SoundUtil.play(SoundUtil.TRADE_STOP);
                                }
                            } else {
                                PlatformUIUtils.reportInfoMsg("Feed " + feed.getID() + " is valid");
                            }
                        }
                        feedsToActiveStatus.put(feed.getID(), status);
                        // Every-tick listeners get the status after it is stored, changed or not;
                        // change listeners were already called before the message.
                        notifyFeedStatusListenersListeners(feed, status);
                    }
                }
            }
        }, 14*1000L, 2*1000L);
    }

    public Set<TradableGroup> getSafetyAssets() {
        if (tradableGroups == null) {
            tradableGroups = new HashSet<TradableGroup>();


            // Feed handler names are separated by semicolons, so "a;b" yields two handlers whose
            // main tradables merge into one set.
            final String feeds[] = GlobalProperties.getInstance().getFeedHandler().split(";");
            for (String feedStr : feeds) {

                final FeedHandlerType feedHandler = FeedHandler.getFeedHandlerType(feedStr);
                final ArrayList<String> mainTradables = FeedSafetySettings.getInstance().getMainTradables(feedHandler);

                for (String mainTradable : mainTradables) {
                    // Blank entries are skipped; any other entry needs at least three
                    // colon-separated parts, or the indexing below throws and nothing here catches
                    // it.
                    if (mainTradable.trim().length() == 0) continue;

                    final String[] mainTradableProperties = mainTradable.split(":");
                    final String mainType = mainTradableProperties[0];
                    final String propertyAssetName = mainTradableProperties[1];
                    final String propertyAssetMonth = mainTradableProperties[2];


                    final BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(propertyAssetName);

                    // Type letters compare case-insensitively; entries whose type is neither S nor
                    // F are ignored.
                    if (mainType.equalsIgnoreCase("S")) {

                        CustomStocksIdGroup csig;
                        // For interactive data feeds, the base asset must be a TABaseAsset whose
                        // idExt is an IDBaseAssetExt, or the casts throw.
                        if (FeedHandler.isInteractiveDataFH(feedStr)) {
                            IDStockExt idStockExt = ((IDBaseAssetExt) ((TABaseAsset) baseAsset).idExt).stocksExt;
                            csig = new IDCustomStockGroup(idStockExt, baseAsset.getUnderlyingStockId());
                        } else {
                           csig = new CustomStocksIdGroup(baseAsset.getUnderlyingStockId());
                        }

                        csig.setFeedHandlerType(feedHandler);
                        tradableGroups.add(csig);
                    } else if (mainType.equalsIgnoreCase("F")) {
                        // The third part becomes the month setting, so "F:XX:3" gives a future
                        // group for base asset XX with month 3; a non-numeric value throws
                        // NumberFormatException.
                        FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(Integer.valueOf(propertyAssetMonth)));
                        futureGroup.setFeedHandlerType(feedHandler);
                        tradableGroups.add(futureGroup);
                    }
                }
            }
        }
        return tradableGroups;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
