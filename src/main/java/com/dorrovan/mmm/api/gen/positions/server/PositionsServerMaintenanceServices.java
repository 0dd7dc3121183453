/*
 * Maintenance operations for the positions server, chiefly the end-of-day run that nets all stored
 * deals into one aggregated deal per account, portfolio and tradable. createEODPosition dumps
 * memory to a file, fills the two list fields through aggregateDeals, saves them with the services
 * object, reloads it and dumps memory again; the lists are state shared between those steps and
 * are replaced on each run. Shutdown and restart exit the process from a timer task.
 */
package com.dorrovan.mmm.api.gen.positions.server;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerMaintenanceServices;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class PositionsServerMaintenanceServices implements IPositionsServerMaintenanceServices {
    PositionsServerServicesImpl positionsServerServices;
    /**
     * Both lists stay null until createEODPosition fills them; aggregatedDeals holds the netted
     * deals, historyDeals the non-aggregated originals to archive.
     */
    List<DealBean> aggregatedDeals = null;
    List<DealBean> historyDeals = null;
    private final static Logger log = Logger.getLogger(PositionsServerMaintenanceServices.class);

    public PositionsServerMaintenanceServices(PositionsServerServicesImpl positionsServerServices) {
        this.positionsServerServices = positionsServerServices;
    }


    @Override
    public int createEODPosition() {

        log.info("Starting to Create End Of Day Position");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The file date comes from market time, formatted as yyyyMMdd, so the before and after
        // dumps of one run share it.
        String date = sdf.format(MarketTimeManager.instance.getMarketTime());
        printData("ps_Data_" + date + "_BeforeEndOfDay.txt");

        aggregatedDeals = new ArrayList<>();
        historyDeals = new ArrayList<>();

        // The returned count is taken here, before aggregation, so it includes expired deals that
        // are later skipped.
        List<DealBean> deals = positionsServerServices.getAllDeals();
        int size = deals.size();

        // Must run before both saves, which only read the lists it fills.
        aggregateDeals(deals);

        saveDealsToHistory();

        saveAggregatedDeals();

        // The services object is reloaded only after both saves have run.
        reloadServer();
        printData("ps_Data_" + date + "_AfterEndOfDay.txt");

        log.info("Finished Creating End Of Day Position");
        return size;
    }

    @Override
    public void reloadServer() {
        positionsServerServices.reload();
    }

    @Override
    public void shutDownServer() {
        // The exit runs later from the timer, not in this call, so the method returns to its
        // caller before the process ends.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                System.exit(0);
            }
        }, 2000L, 500L);
    }

    @Override
    public void restartServer() {
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                // Same as shutDownServer except for exit status 1.
                System.exit(1);
            }
        }, 2000L, 500L);
    }


    /**
     * Nets deals per account, portfolio and tradable into one aggregated deal. For example, buy 10
     * at 5 plus sell 4 at 6 gives buy 6, sum 26, price 26/6 ≈ 4.33. The sum nets the legs by
     * side.
     */
    private void aggregateDeals(List<DealBean> deals) {

        Map<DealKey, DealBean> aggregatedDealsMap = new HashMap<DealKey, DealBean>();

        //deals regarding tradables which expired over a week ago are ignored:
        //they are not aggregated and not saved again to the aggregated deals table.
        Date oneWeekAgo = (new DateTime()).minusDays(7).toDate();
        for (DealBean deal : deals) {

            // A tradable with no expiration date is never treated as expired.
            boolean isExpired = (deal.getTradable().getExpirationDate() != null && deal.getTradable().getExpirationDate().before(oneWeekAgo));
            if (!isExpired) {
                DealKey currentDealKey = new DealKey(deal);
                DealBean currentAggregatedDeal;
                if (aggregatedDealsMap.containsKey(currentDealKey)) {
                    currentAggregatedDeal = aggregatedDealsMap.get(currentDealKey);

                } else {
                    // A new entry starts with amount and price 0 and copies id, order id, action,
                    // portfolio, account and date from the first deal of its key, with the
                    // aggregated flag set.
                    currentAggregatedDeal = new DealBean(deal.getDealID(), deal.getOrderID(), deal.getTradable(), deal.getAction(), 0, 0, deal.getPortfolio(), deal.getAccount(), deal.getDate(), true);
                    aggregatedDealsMap.put(currentDealKey, currentAggregatedDeal);
                }

                // The stored amount times the action multiplier gives the entry's signed position,
                // buy positive and sell negative, so only the previous aggregate and the new deal
                // are needed.
                int totalAmount = (currentAggregatedDeal.getAmount() * currentAggregatedDeal.getAction().getMult()) + (deal.getAmount() * deal.getAction().getMult());
                if (totalAmount != 0) {
                    BuySell action = (totalAmount > 0) ? BuySell.buy : BuySell.sell;
                    totalAmount = Math.abs(totalAmount);
                    // Amount times average price restores the entry's previous sum. With a side
                    // flip, buy 4 at 5 then sell 10 at 6 gives total -6, so sell 6; the sum is (20
                    // - 60) times the sell multiplier, 40, and the price 40/6 ≈ 6.67.
                    float totalActivitySum = (currentAggregatedDeal.getAmount() * currentAggregatedDeal.getAction().getMult() * currentAggregatedDeal.getPrice()
                            + deal.getAmount() * deal.getAction().getMult() * deal.getPrice()) * action.getMult();
                    float avgPrice = totalActivitySum / totalAmount;
                    currentAggregatedDeal.setActivitySum(totalActivitySum);
                    currentAggregatedDeal.setAmount(totalAmount);
                    currentAggregatedDeal.setPrice(avgPrice);
                    currentAggregatedDeal.setAction(action);
                } else {
                    // A net of zero drops the key, and a later deal for it starts a fresh entry:
                    // buy 10, sell 10, then buy 3 leaves buy 3 at the third deal's price.
                    aggregatedDealsMap.remove(currentDealKey);
                }
            } else {
                log.info("Tradable expired over a week ago - ignore deals. Tradable=" + deal.getTradable().getTradableName() + ", expirationDate=" + deal.getTradable().getExpirationDate());
            }

            // History takes every deal not already aggregated, expired ones included, since this
            // check sits outside the expiry branch.
            if (!deal.isAggregated()) {
                historyDeals.add(deal);
            }
        }

        // Only keys with a non-zero net remain here.
        for (DealBean deal : aggregatedDealsMap.values()) {
            aggregatedDeals.add(deal);
            log.info("Aggregated Deal- " + deal);
        }
    }

    private void saveDealsToHistory() {
        positionsServerServices.saveDealsToHistory(historyDeals);
    }

    private void saveAggregatedDeals() {
        positionsServerServices.saveDeals(aggregatedDeals);
    }

    public void printData(String fileName) {
        // The memory dump is fetched before any file work; a failure creating the directory or
        // writing the file is only logged, so the end-of-day run goes on.
        String memoryData = positionsServerServices.getMemoryData();
        try {
            File file = new File("EODSaves/" + fileName);
            file.getParentFile().mkdirs();
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(fileWriter);
            out.write(memoryData);
            out.close();
        } catch (Exception ex) {
            log.info("no file will be writtern");
        }

    }

    /**
     * Map key for netting: account name, portfolio name and tradable id.
     */
    private class DealKey {

        public String account;

        public String portfolio;

        public String tradable;

        private DealKey(DealBean deal) {
            this.account = deal.getAccount().getAccountName();
            this.portfolio = deal.getPortfolio().getPortfolioName();
            this.tradable = deal.getTradable().getTradableId();
        }

        private DealKey(String account, String portfolio, String tradable) {
            this.account = account;
            this.portfolio = portfolio;
            this.tradable = tradable;
        }

        @Override
        public boolean equals(Object obj) {
            boolean eq = false;
            if (obj instanceof DealKey) {
                DealKey key = (DealKey) obj;
                if (this.account.equals(key.account) &&
                        this.portfolio.equals(key.portfolio) &&
                        this.tradable.equals(key.tradable)) {

                    eq = true;
                }
            }
            return eq;
        }

        @Override
        public int hashCode() {
            // Hashes the joined strings; equal keys join to equal strings, which keeps hashCode
            // consistent with equals.
            return (this.account + this.portfolio + this.tradable).hashCode();
        }

        @Override
        public String toString() {
            return "dealsKey{" +
                    "Account='" + account + '\'' +
                    ", Portfolio='" + portfolio + '\'' +
                    ", tradable='" + tradable + '\'' +
                    '}';
        }
    }


}
