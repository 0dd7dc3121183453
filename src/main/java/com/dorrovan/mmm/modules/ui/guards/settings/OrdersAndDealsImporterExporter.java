/*
 * Saves and restores the day's order and deal counters as snapshot rows keyed by station IP,
 * runner name, quoter prefix and account. Saving looks up the newest row for that key, reuses it
 * if its market-time day is today or builds a new one, and fills it from
 * OptionDealsAndOrdersCounter. Restoring copies today's row for the same key back into that
 * counter. The account-wide load instead adds up every row from today for the account across all
 * stations and runners, and puts the totals into AccountOptionDealsAndOrdersCounter. Each method
 * opens and closes its own Hibernate session for the query.
 */
package com.dorrovan.mmm.modules.ui.guards.settings;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.AccountOptionDealsAndOrdersCounter;
import com.dorrovan.mmm.orders.OptionDealsAndOrdersCounter;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.time.DateMidnight;

/**
 * Exporting and importing the orders counters to and from the DB,
 * keyed by station, runner, quoter prefix and account.
 */
public class OrdersAndDealsImporterExporter {

    /**
     * Created eagerly when the class loads, and shared by every caller.
     */
    private static final OrdersAndDealsImporterExporter ourInstance = new OrdersAndDealsImporterExporter();

    public static OrdersAndDealsImporterExporter getInstance() {
        return ourInstance;
    }


    /**
     * Local host IP address, looked up on first use and then kept.
     */
    private String stationId;
    public String getStationId() {
        // If the lookup fails, a warning-level PlatformException is thrown and the field stays
        // null, so the next call tries again.
        if (stationId == null) {
            try {
                InetAddress thisIPAddress = InetAddress.getLocalHost();
                stationId = thisIPAddress.getHostAddress();
            } catch (UnknownHostException ex) {
                throw new PlatformException("Could not resolve local ip address.", ExceptionSeverity.warning , ex);
            }
        }
        return stationId;
    }


    /**
     * Updates today's row for this key rather than adding a second one. In sim light mode it
     * returns without writing anything.
     */
    public void saveOrdersAndDealsCountersToDB() {
        if (Settings.IS_SIM_LIGHT_MODE) {
            return;
        }

        String stationId = getStationId();
        String runnerName = GlobalProperties.getInstance().getRunnerName();
        String ordersPrefix =  GlobalProperties.getInstance().getUserRefApplicationUniqueChar();
        String account  = GlobalProperties.getInstance().getSivronAccountNumber();

        Session session = null;
        OrdersAndDealsSnapshot todaysSnapshot = null;
        try {
            session = SettingsLoader.getInstance().getSession();
            // Sorted newest first, so element 0 below is the latest snapshot for the key.
            Query query = session.createQuery(" FROM " + OrdersAndDealsSnapshot.class.getName() + " WHERE exporterId = ? AND  runnerName =  ? AND quoterPrefix = ? AND account = ? ORDER BY timestamp DESC");
            query.setString(0, stationId);
            query.setString(1, runnerName);
            query.setString(2, ordersPrefix);
            query.setString(3, account);

            List<OrdersAndDealsSnapshot> queryResult = query.list();
            if (queryResult.size() > 0) {
                OrdersAndDealsSnapshot lastSnapshot = queryResult.get(0);
                // DateMidnight cuts both times to the start of their day, so only the calendar day
                // is compared. Example: a snapshot at 09:00 and a market time of 17:30 on the same
                // day are equal, so that row is reused; a snapshot from the day before starts a
                // new row.
                DateMidnight lastSnapshotDate = new DateMidnight(lastSnapshot.getTimestamp());
                DateMidnight now = new DateMidnight(MarketTimeManager.instance.getMarketTime());
                if (lastSnapshotDate.equals(now)) {
                    todaysSnapshot = lastSnapshot;
                }
            }


        } finally {
            // The session closes before the snapshot is changed; the write goes through
            // SettingsLoader.updateEntity instead.
            if (session != null) {
                session.close();
            }
        }


        //build result in case snapshot was not found
        boolean isNewSnapshot = todaysSnapshot == null;
        // A new row takes the four key values and leaves snapshotId null for the entity to
        // generate.
        if (isNewSnapshot) {
            todaysSnapshot = new OrdersAndDealsSnapshot();
            todaysSnapshot.setExporterId(stationId);
            todaysSnapshot.setRunnerName(runnerName);
            todaysSnapshot.setQuoterPrefix(ordersPrefix);
            todaysSnapshot.setAccount(account);
        }
        // Moving the timestamp to the current market time keeps this row the newest for the key on
        // the next save or load.
        todaysSnapshot.setTimestamp(new Date(MarketTimeManager.instance.getMarketTime()));
        todaysSnapshot.setNewOrdersCount(OptionDealsAndOrdersCounter.getNewOrdersCount());
        todaysSnapshot.setUpdateOrdersCount(OptionDealsAndOrdersCounter.getUpdateOrdersCount());
        todaysSnapshot.setDeleteOrdersCount(OptionDealsAndOrdersCounter.getDeleteOrdersCount());
        // The total and the ratio are saved, but neither load method copies them back.
        todaysSnapshot.setTotalOrdersCount(OptionDealsAndOrdersCounter.getTotalOrdersCount());
        todaysSnapshot.setDealsInOptionsCount(OptionDealsAndOrdersCounter.getDealsInOptionsCount());
        // The cast to long drops the fraction, so a ratio of 2.7 is stored as 2.
        todaysSnapshot.setDealToOrdersCount((long)OptionDealsAndOrdersCounter.getDealToOrdersRatio());

        //persist result
        SettingsLoader.getInstance().updateEntity(todaysSnapshot);


    }


    /**
     * Uses the same key and the same "today" test as the save method. It has no sim light mode
     * check.
     */
    public void loadTodaysLastOrdersAndDealsCounters() {

        String stationId = getStationId();

        String runnerName = GlobalProperties.getInstance().getRunnerName();
        String ordersPrefix =  GlobalProperties.getInstance().getUserRefApplicationUniqueChar();
        String account  = GlobalProperties.getInstance().getSivronAccountNumber();


        Session session = null;
        OrdersAndDealsSnapshot todaysSnapshot = null;
        try {
            session = SettingsLoader.getInstance().getSession();
            Query query = session.createQuery(" FROM " + OrdersAndDealsSnapshot.class.getName() + " WHERE exporterId = ? AND  runnerName =  ? AND quoterPrefix = ? AND account = ? ORDER BY timestamp DESC");
            query.setString(0, stationId);
            query.setString(1, runnerName);
            query.setString(2, ordersPrefix);
            query.setString(3, account);

            List<OrdersAndDealsSnapshot> queryResult = query.list();
            if (queryResult.size() > 0) {
                OrdersAndDealsSnapshot lastSnapshot = queryResult.get(0);
                DateMidnight lastSnapshotDate = new DateMidnight(lastSnapshot.getTimestamp());
                DateMidnight now = new DateMidnight(MarketTimeManager.instance.getMarketTime());
                if (lastSnapshotDate.equals(now)) {
                    todaysSnapshot = lastSnapshot;
                }
            }

        } finally {
            if (session != null) {
                session.close();
            }
        }

        // With no row from today, the counters keep their current values. Only the new, update,
        // delete and deals counts are copied back.
        if (todaysSnapshot != null) {
            OptionDealsAndOrdersCounter.setNewOrdersCount(todaysSnapshot.getNewOrdersCount());
            OptionDealsAndOrdersCounter.setUpdateOrdersCount(todaysSnapshot.getUpdateOrdersCount());
            OptionDealsAndOrdersCounter.setDeleteOrdersCount(todaysSnapshot.getDeleteOrdersCount());
            OptionDealsAndOrdersCounter.setDealsInOptionsCount(todaysSnapshot.getDealsInOptionsCount());

        }
    }


    /**
     * Filters only by account, so rows from every station, runner and prefix count toward the
     * total.
     */
    public void loadAccountTodaysLastOrdersAndDealsCounters() {
        String account  = GlobalProperties.getInstance().getSivronAccountNumber();

        List<OrdersAndDealsSnapshot> relevantQueryResult = new ArrayList<>();
        Session session = null;
        try {
            session = SettingsLoader.getInstance().getSession();
            Query query = session.createQuery(" FROM " + OrdersAndDealsSnapshot.class.getName() + " WHERE account = ? ORDER BY timestamp DESC");
            query.setString(0, account);

            List<OrdersAndDealsSnapshot> queryResult = query.list();
            if (queryResult.size() > 0) {

                // Every row is checked, because rows from other days may come before or after
                // today's rows in the list.
                for (OrdersAndDealsSnapshot lastSnapshot : queryResult) {
                    DateMidnight lastSnapshotDate = new DateMidnight(lastSnapshot.getTimestamp());
                    DateMidnight now = new DateMidnight(MarketTimeManager.instance.getMarketTime());
                    if (lastSnapshotDate.equals(now)) {
                        relevantQueryResult.add(lastSnapshot);
                    }
                }

            }


        } finally {
            if (session != null) {
                session.close();
            }
        }


        //sum up
        OrdersAndDealsSnapshot sum = new OrdersAndDealsSnapshot();
        // The sum starts at the entity's 0L defaults. Example: two stations with 100 and 40 new
        // orders give 140; with no row from today all four totals are 0.
        for (OrdersAndDealsSnapshot snapshot : relevantQueryResult) {
            sum.setNewOrdersCount(sum.getNewOrdersCount() + snapshot.getNewOrdersCount());
            sum.setUpdateOrdersCount(sum.getUpdateOrdersCount() + snapshot.getUpdateOrdersCount());
            sum.setDeleteOrdersCount(sum.getDeleteOrdersCount() + snapshot.getDeleteOrdersCount());
            sum.setDealsInOptionsCount(sum.getDealsInOptionsCount() + snapshot.getDealsInOptionsCount());
        }

        // Unlike the per-runner load, this always overwrites the counters, even when nothing from
        // today was found.
        AccountOptionDealsAndOrdersCounter.setNewOrdersCount(sum.getNewOrdersCount());
        AccountOptionDealsAndOrdersCounter.setUpdateOrdersCount(sum.getUpdateOrdersCount());
        AccountOptionDealsAndOrdersCounter.setDeleteOrdersCount(sum.getDeleteOrdersCount());
        AccountOptionDealsAndOrdersCounter.setDealsInOptionsCount(sum.getDealsInOptionsCount());
    }

}
