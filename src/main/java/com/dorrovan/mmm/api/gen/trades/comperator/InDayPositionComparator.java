/*
 * Checks each tradable's local in-day amount against the positions an in-day trades server reports
 * for one or more users. The result is a pass/fail flag with a text of differences. The entry
 * point keeps one client per properties object in a static map and fetches and compares on a new
 * thread. At the same time it schedules a 15-second task on the global timer that reports failure
 * if the fetch has not finished. compareCurrPos does the matching and uses up the grouped server
 * positions as it goes.
 */
package com.dorrovan.mmm.api.gen.trades.comperator;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;
import com.dorrovan.mmm.api.gen.trades.client.InDayTradesServerServicesClient;
import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InDayPositionComparator {

    private static final Logger log = Logger.getLogger(InDayPositionComparator.class);

    /**
     * Keyed by the properties instance, so callers that reuse one properties object share one
     * client and its broker connection.
     */
    private static final Map<InDayTradesServerProperties, InDayTradesServerServicesClient> clientsMap = new HashMap<InDayTradesServerProperties, InDayTradesServerServicesClient>();

    public static void compareInDayPositionAsync(final Collection<Tradable> tradablesToCompare,
                                                 InDayTradesServerProperties properties,
                                                 final ValueChangeListener<InDayPositionCompareResult> resultListener,
                                                 final boolean compareMultiLegs,
                                                 final String... users) {

        InDayTradesServerServicesClient client = clientsMap.get(properties);
        if (client == null) {
            client = new InDayTradesServerServicesClient(properties);
            clientsMap.put(properties, client);
        }

        final InDayTradesServerServicesClient finalClient = client;
        // A one-element array because the anonymous runnable and timer task can't assign a
        // captured local. It is set once the fetch succeeds or fails.
        final boolean[] resultReceived = new boolean[]{false};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<InDayPosition> inDayPosition = new ArrayList<InDayPosition>();
                    // Lists for all users are merged, so amounts for the same tradable across
                    // users are summed later. A null list for a user is skipped.
                    for (String user : users) {
                        List<InDayPosition> inDayPositionForUser = finalClient.getInDayPosition(user);
                        if (inDayPositionForUser != null) {
                            inDayPosition.addAll(inDayPositionForUser);
                        }
                    }

                    // Set as soon as the remote calls finish, before grouping and comparing, so
                    // the timer covers only the fetch.
                    resultReceived[0] = true;

                    Map<String, Collection<InDayPosition>> inDayAmountMap = Predicates.from(inDayPosition).groupBy(new Transformer<InDayPosition, String>() {
                        @Override
                        public String transform(InDayPosition inDayPosition) {
                            return inDayPosition.tradableId;
                        }
                    });

                    // Label used in messages: the single user name, or for several users the array
                    // text, such as [u1, u2].
                    String user = users.length == 1 ? users[0] : Arrays.toString(users);

                    StringBuffer diff = new StringBuffer();
                    compareCurrPos(diff, tradablesToCompare, inDayAmountMap, user, compareMultiLegs);

                    boolean ok = diff.length() == 0;
                    resultListener.valueChanged(new InDayPositionCompareResult(ok,
                            ok ? "In Day Position equal for user " + user + "!" : diff.toString()));
                } catch (Exception e) {
                    log.error("Error requesting in day position", e);
                    resultReceived[0] = true;
                    resultListener.valueChanged(new InDayPositionCompareResult(false, "Error requesting in day position from server, please contact a programmer and DO NOT TRY AGAIN!"));
                }
            }
        }, "compareInDayPositionThread").start();

        // Runs after 15 seconds and reports failure if the flag is still false. If the reply
        // arrives after that, the listener is called a second time with the real result.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                if (!resultReceived[0]) {
                    resultListener.valueChanged(new InDayPositionCompareResult(false, "Error requesting in day position from server, please contact a programmer and DO NOT TRY AGAIN!"));
                }
            }
        }, 15 * 1000);
    }

    /**
     * Appends one line for each tradable whose amount done today differs from the summed netAmount
     * of its server positions. For example, a local 5 against server entries 3 and 2 sums to 5 and
     * adds nothing, while a single entry of 3 adds a line showing 5 and 3. Multi-leg tradables are
     * skipped unless compareMultiLegs is set. The map argument is modified.
     */
    private static void compareCurrPos(StringBuffer diff, Collection<Tradable> tradablesToCompare, Map<String, Collection<InDayPosition>> inDayPosition, String user, boolean compareMultiLegs) {
        for (Tradable tradable : tradablesToCompare) {
            if (!compareMultiLegs && tradable.isMultiLeg()) {
                continue; // TODO make positions for Spreads?
            }
            int barakAmount = tradable.getPosition().getAmountDoneToday();
            // Removing matched entries leaves only server ids with no tradable in the list, and
            // the second loop reports those.
            Collection<InDayPosition> userPositions = inDayPosition.remove(tradable.getStringID());
            int userAmount = 0;
            if (userPositions != null) {
                for (InDayPosition userPosition : userPositions) {
                    userAmount += userPosition.netAmount;
                }
            }

            // Together the three branches append exactly when the two amounts differ.
            if (barakAmount != 0) {
                if (userAmount == 0) {
                    diff.append("Tradable ").append(StringUtils.padWithSpaces(tradable.getDisplayString(), 15)).append(":    Northwind=").append(barakAmount).append(",   ").append(user).append("=").append("0").append("\n");
                } else if (userAmount != barakAmount) {
                    diff.append("Tradable ").append(StringUtils.padWithSpaces(tradable.getDisplayString(), 15)).append(":    Northwind=").append(barakAmount).append(",   ").append(user).append("=").append(userAmount).append("\n");
                }
            } else if (userAmount != 0) {
                diff.append("Tradable ").append(StringUtils.padWithSpaces(tradable.getDisplayString(), 15)).append(":    Northwind=0,   ").append(user).append("=").append(userAmount).append("\n");
            }
        }

        // Leftover ids have no local tradable, so the local side is 0. Only nonzero sums are
        // reported, labelled with the raw id.
        if (inDayPosition.size() != 0) {
            for (String tradableId : inDayPosition.keySet()) {
                Collection<InDayPosition> userPositions = inDayPosition.get(tradableId);
                int userAmount = 0;
                if (userPositions != null) {
                    for (InDayPosition userPosition : userPositions) {
                        userAmount += userPosition.netAmount;
                    }
                }
                if (userAmount != 0) {
                    diff.append("Tradable ").append(StringUtils.padWithSpaces(tradableId, 15)).append(":    Northwind=0,   ").append(user).append("=").append(userAmount).append("\n");
                }
            }
        }
    }

}
