/*
 * Keeps the positions server's state in memory: one shared account, bank, portfolio and tradable
 * bean per name or id, plus, for each portfolio, the reported deals and a running position per
 * tradable. reportDeal is the main write path. It records the deal under its portfolio and
 * tradable id, turns away a repeat full deal id when the deal has an order id, and only then folds
 * the deal into that tradable's PositionBean. reportDeal fills the deals map and the positions map
 * together for a portfolio, so later readers expect the matching entry in the other. getMemoryData
 * renders both as a text dump, and removeDealFromPortfolio drops one stored deal.
 */
package com.dorrovan.mmm.api.gen.positions.server.model;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.BankBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class PositionServerMemoryStore {

    private static final Logger log = Logger.getLogger(PositionServerMemoryStore.class);

    //positions per portfolio, keyed by tradable id; updated each time a deal is reported.
    private Map<PortfolioBean, Map<String, PositionBean>> portfolioPositionMap = new ConcurrentHashMap<PortfolioBean, Map<String, PositionBean>>();

    /**
     * Deals per portfolio, keyed first by tradable id and then by full deal id; duplicate
     * detection in addDealsToCollection reads this map.
     */
    private Map<PortfolioBean, Map<String, Map<String, DealBean>>> portfolioDealsMapList = new HashMap<PortfolioBean, Map<String, Map<String, DealBean>>>();

    /**
     * The four lookup maps are keyed by account name, portfolio name, bank name and tradable id,
     * and the add methods fill them.
     */
    private ConcurrentHashMap<String, AccountBean> accountsMap = new ConcurrentHashMap<String, AccountBean>();
    private ConcurrentHashMap<String, PortfolioBean> portfoliosMap = new ConcurrentHashMap<String, PortfolioBean>();
    private ConcurrentHashMap<String, BankBean> banksMap = new ConcurrentHashMap<String, BankBean>();
    private ConcurrentHashMap<String, TradableBean> tradablesMap = new ConcurrentHashMap<String, TradableBean>();

    public PositionServerMemoryStore() {

    }

    /**
     * Empties the positions map and the four lookup maps, so any bean handed out earlier is no
     * longer the stored instance.
     */
    public void initialize() {
        portfolioPositionMap.clear();
        accountsMap.clear();
        portfoliosMap.clear();
        banksMap.clear();
        tradablesMap.clear();
    }

    public AccountBean addAccount(AccountBean account_p) {
        // putIfAbsent is atomic, so the first bean stored under a name wins; a later bean with the
        // same name is not stored and the caller gets the existing one back. The same pattern
        // holds for banks, portfolios and tradables below.
        AccountBean accountBean = accountsMap.putIfAbsent(account_p.getAccountName(), account_p);
        return (accountBean != null) ? accountBean : account_p;
    }

    public BankBean addBank(BankBean bank_p) {
        BankBean bankBean = banksMap.putIfAbsent(bank_p.getBankName(), bank_p);
        return (bankBean != null) ? bankBean : bank_p;
    }

    public PortfolioBean addPortfolio(PortfolioBean portfolio_p) {
        PortfolioBean portfolioBean = portfoliosMap.putIfAbsent(portfolio_p.getPortfolioName(), portfolio_p);
        return (portfolioBean != null) ? portfolioBean : portfolio_p;
    }

    public TradableBean addTradable(TradableBean tradable_p) {
        TradableBean tradableBean = tradablesMap.putIfAbsent(tradable_p.getTradableId(), tradable_p);
        return (tradableBean != null) ? tradableBean : tradable_p;
    }

    public AccountBean getAccount(String accountName) {
        return accountsMap.get(accountName);
    }

    public BankBean getBank(String bank) {
        return banksMap.get(bank);
    }

    public PortfolioBean getPortfolio(String portfolioName) {
        return portfoliosMap.get(portfolioName);
    }

    public TradableBean getTradable(String tradableId) {
        return tradablesMap.get(tradableId);
    }

    /**
     * Returns the stored tradable for this id if there is one; otherwise it stores the given bean
     * and returns it.
     */
    public TradableBean getTradable(TradableBean tradable) {
        TradableBean cachedTradable = tradable;
        if (!tradablesMap.containsKey(tradable.getTradableId())) {
            addTradable(tradable);
        } else {
            cachedTradable = tradablesMap.get(tradable.getTradableId());
        }
        return cachedTradable;
    }

    public Boolean clearPortfolio(String PortfolioName) {
        // The lookup finds the stored entry only if PortfolioBean equality treats a bean built
        // from the name alone as equal to the key stored by reportDeal.
        PortfolioBean portfolioBean = new PortfolioBean(PortfolioName);
        Boolean successful = Boolean.valueOf(false);
        // Inner maps are emptied in place and the portfolio key stays, so later deals for it reuse
        // the same maps; the result is false when no deal was ever reported for the portfolio.
        if (portfolioPositionMap.containsKey(portfolioBean)) {
            Map<String, PositionBean> stringPositionBeanMap = portfolioPositionMap.get(portfolioBean);
            stringPositionBeanMap.clear();
            Map<String, Map<String, DealBean>> stringListMap = portfolioDealsMapList.get(portfolioBean);
            stringListMap.clear();
            successful = Boolean.valueOf(true);
        }
        return successful;
    }

    /**
     *
     * @param deal
     * @return true if deal successfully updated position, false if deal is duplicated and no action performed.
     */
    public boolean reportDeal(final DealBean deal) {
        final PortfolioBean portfolio = deal.getPortfolio();
        Map<String, PositionBean> portfolioTradablePositions;
        Map<String, Map<String, DealBean>> portfolioTradableDeals;
        // The positions and deals maps for a new portfolio are created and registered together,
        // which lets the else branch read both without null checks.
        if (!portfolioPositionMap.containsKey(portfolio)) {
            portfolioTradablePositions = new HashMap<String, PositionBean>();
            portfolioTradableDeals = new HashMap<String, Map<String, DealBean>>();
            portfolioPositionMap.put(portfolio, portfolioTradablePositions);
            portfolioDealsMapList.put(portfolio, portfolioTradableDeals);
        } else {
            portfolioTradablePositions = portfolioPositionMap.get(portfolio);
            portfolioTradableDeals = portfolioDealsMapList.get(portfolio);
        }
        boolean dealAdded = addDealsToCollection(portfolioTradableDeals, deal);
        // A rejected duplicate leaves the position untouched, so reporting the same deal twice
        // does not count its amount twice.
        if (dealAdded) {
            updatePosition(deal, portfolioTradablePositions);
        }
        return dealAdded;
    }

    private boolean addDealsToCollection(final Map<String, Map<String, DealBean>> portfolioTradableDeals, final DealBean deal) {

        //checks if a deal already exists in a collection. true is returned when succeed, and false is returned if a duplicate deal exists.
        String tradableId = deal.getTradable().getTradableId();
        Map<String, DealBean> dealsList;
        if (!portfolioTradableDeals.containsKey(tradableId)) {
            dealsList = new HashMap<>();
            portfolioTradableDeals.put(tradableId, dealsList);
        } else {
            dealsList = portfolioTradableDeals.get(tradableId);
        }

        String dealKey = deal.getFullDealID();

        // The duplicate check applies only when the deal has an order id; a deal without one
        // overwrites any entry with the same key and still returns true.
        if (deal.getOrderID() != null && dealsList.containsKey(dealKey)) {
            log.info("Not handling deal " + dealKey + " - Duplicate deal id");
            return false;
        }
        dealsList.put(dealKey, deal);
        return true;
    }

    private void updatePosition(DealBean deal, Map<String, PositionBean> tradablePositionMap) {
        TradableBean tradable = deal.getTradable();
        PositionBean position = tradablePositionMap.get(tradable.getTradableId());
        // A new position is built here but only lands in the map at the end of this method, after
        // the deal has been applied and added.
        if (position == null) {
            position = new PositionBean(tradable);
        }
        // Non-aggregated deals change today's traded amount, signed by the action's multiplier;
        // aggregated deals instead build up the start amount and its average price.
        if (!deal.isAggregated()) {
            position.setAmountDoneToday(position.getAmountDoneToday()
                    + (deal.getAmount() * deal.getAction().getMult()));

            // Futures get only the amount update; their activity sum and average price are not
            // touched.
            if (tradable.getType() != TradableType.future) {
                position.setTotalActivitySum(position.getTotalActivitySum()
                        + (deal.getPrice() * deal.getAmount() * tradable.getMoneyMultiplier() * deal
                        .getAction().getMult()));
                float amountDoneTodayAveragePrice = 0;
                // Example with a multiplier of 1: amount 100 at price 2.5 with money multiplier 10
                // adds 2500 to the activity sum, so with 100 done today the average is 25. The
                // money multiplier stays inside this average, and a zero amount gives 0 rather
                // than a division.
                amountDoneTodayAveragePrice = (position.getAmountDoneToday() != 0) ? position
                        .getTotalActivitySum() / position.getAmountDoneToday() : 0;

                // Guards against a NaN carried in from the activity sum so that the stored average
                // is a number.
                if (Float.isNaN(amountDoneTodayAveragePrice)) {
                    amountDoneTodayAveragePrice = 0;
                }

                position.setAmountDoneTodayAveragePrice(amountDoneTodayAveragePrice);
            }
        } else {
            // Weighted average of the held and new price. Example: total amount 200 at 10 plus a
            // deal of 100 at 13 gives (2000 + 1300) / 300 = 11. The deal amount here is not
            // multiplied by the action's multiplier, unlike the start amount below.
            Float startAmountAveragePrice = ((position.getTotalAmount()
                    * position.getStartAmountAveragePrice() + deal.getPrice()
                    * deal.getAmount()) / (position.getTotalAmount() + deal.getAmount()));
            // 0/0, when both the held amount and the deal amount are zero, gives NaN, which is
            // stored as 0.
            if (startAmountAveragePrice.isNaN()) {
                startAmountAveragePrice = 0f;
            }
            position.setStartAmount(position.getStartAmount()
                    + deal.getAmount() * deal.getAction().getMult());
            position.setStartAmountAveragePrice(startAmountAveragePrice);
        }
        position.addDeal(deal);
        tradablePositionMap.put(tradable.getTradableId(), position);
    }

    /**
     * The portfolio must already have had a deal reported, because the outer lookup yields null
     * for an unknown portfolio before the tradable is looked up.
     */
    public PositionBean getPositionForPortfolio(PortfolioBean portfolio, TradableBean tradable) {
        return portfolioPositionMap.get(portfolio).get(tradable.getTradableId());
    }

    public Map<String, PositionBean> getPositionsForPortfolioMap(PortfolioBean portfolio) {
        return portfolioPositionMap.get(portfolio);
    }

    /**
     * Returns the live map, so callers see later updates and any change they make alters the
     * store's state.
     */
    public Map<PortfolioBean, Map<String, PositionBean>> getPortfolioPositionMap() {
        return portfolioPositionMap;
    }

    public String getMemoryData() {
        StringBuffer data = new StringBuffer();
        data.append("***************************beginning of deals data***************************\n");

        // Deals are listed per portfolio in hash-map order, and their tradable grouping is not
        // shown in the output.
        for (PortfolioBean portfolioBean : portfolioDealsMapList.keySet()) {
            data.append("PortfolioName: " + portfolioBean.getPortfolioName() + "\n");
            Map<String, Map<String, DealBean>> stringListMap = portfolioDealsMapList
                    .get(portfolioBean);
            for (Map<String, DealBean> dealMap : stringListMap.values()) {
                for (DealBean deal : dealMap.values()) {
                    data.append("      " + deal.toString() + "\n");
                }
            }
        }
        data.append("***************************end of deals data***************************\n");
        data.append("\n \n \n \n");
        data.append("***************************beginning of position data***************************\n");
        // Each portfolio's positions are written in four passes over the same map: options, then
        // futures, then stocks, then every other type, so each position appears exactly once.
        for (PortfolioBean portfolioBean : portfolioPositionMap.keySet()) {
            data.append("PortfolioName: " + portfolioBean.getPortfolioName() + "\n");

            Map<String, PositionBean> stringPositionBeanMap = portfolioPositionMap
                    .get(portfolioBean);
            for (PositionBean positionBean : stringPositionBeanMap.values()) {
                if (positionBean.getTradable().getType() == TradableType.option) {
                    data.append("    PositionData," + positionBean + "\n");
                }
            }

            for (PositionBean positionBean : stringPositionBeanMap.values()) {
                if (positionBean.getTradable().getType() == TradableType.future) {
                    data.append("   PositionData," + positionBean + "\n");
                }
            }

            for (PositionBean positionBean : stringPositionBeanMap.values()) {
                if (positionBean.getTradable().getType() == TradableType.stock) {
                    data.append("    PositionData," + positionBean + "\n");
                }
            }

            for (PositionBean positionBean : stringPositionBeanMap.values()) {
                if (positionBean.getTradable().getType() != TradableType.stock
                        && positionBean.getTradable().getType() != TradableType.future
                        && positionBean.getTradable().getType() != TradableType.option) {
                    data.append("    PositionData," + positionBean + "\n");
                }
            }

        }
        data.append("***************************end of position data***************************\n");

        return data.toString();
    }

    public boolean removeDealFromPortfolio(DealBean deal) {
        Map<String, Map<String, DealBean>> tradableToDealsListMap = portfolioDealsMapList.get(deal
                .getPortfolio());
        // The portfolio and tradable must both have stored deals, because each lookup here expects
        // a map to be present.
        Map<String, DealBean> dealList = tradableToDealsListMap.get(deal.getTradableId());

        DealBean foundDeal = null;

        // The match is by hibernate id, not by the full deal id used as the map key, so the map
        // has to be scanned.
        for (DealBean dealFromMemory : dealList.values()) {
            if (dealFromMemory.getHibernateID() == deal.getHibernateID()) {
                foundDeal = dealFromMemory;
                break;
            }
        }

        if (foundDeal == null) {
            return false;
        }

        // Removing through the values view deletes the map entry holding that deal. Only the deal
        // record goes; the position built from it is not changed by this method.
        dealList.values().remove(foundDeal);

        return true;
    }

}
