/*
 * Saves good-till-cancelled orders to a local db4o file and, at load time, reconciles them with
 * the open orders each OMS account reports. Each open GTC order in the registry is matched to its
 * saved copy by id. An amount mismatch is reported, and the saved portfolio, book position and
 * send time are restored onto the live order. Saved orders that were never matched are reported
 * afterwards, and canSendGTC decides GTC support purely from the OMS type name.
 */
package com.dorrovan.mmm.orders.util;

import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GTCOrdersHelper {
    /**
     * Path fixed once at class load from the saved-data folder.
     */
    private static final String fileName = DB4OConnectionProvider.savedDataFolder + "gtcOrders.db4";
    private static final Logger log = Logger.getLogger(GTCOrdersHelper.class);

    public static void saveGTCOrders(GTCOrdersHolder ordersHolder){
        DB4OHelper.save(fileName, ordersHolder);
    }

    public static void loadAndCompareGTCOrders(Collection<OMSAccount> omsAccounts){
        // A null holder skips matching and the leftover report, but the portfolio fallback below
        // still runs for every open GTC order.
        GTCOrdersHolder holder = DB4OHelper.load(fileName, GTCOrdersHolder.class);
        for (OMSAccount oms : omsAccounts) {
            for (Order order : oms.getOrderRegistry().getOpenOrders()) {
                if(order.getExecutionType() == ExecutionType.GTC){
                    //gtc order
                    if(holder != null) {
                        // Removing instead of reading marks the saved order as matched, so the
                        // loop after the accounts sees only unmatched ones. If one id appears
                        // under two accounts, only the first occurrence finds its saved copy.
                        SimpleOrder gtcOrderFromSave = holder.orders.remove(order.getId());
                        if (gtcOrderFromSave != null) {
                            // A mismatch only reports; restoration continues. For example, saved
                            // 10 against registry 7 raises the fatal message and the portfolio,
                            // position and send time are still copied.
                            if (order.getAmount() != gtcOrderFromSave.amount) {
                                PlatformUIUtils.reportFatalMsg("You had gtc order with amount " + gtcOrderFromSave.amount + " but amount in registry is " +
                                        order.getAmount() + ", check if you had a fill." + "\n" +
                                        "saved order: " +  gtcOrderFromSave + "\n" +
                                        "order in registry: " + order
                                );
                            }
                            //restore the saved portfolio when the order came back with the lost-deals portfolio
                            if("PortfolioForLostDeals".equals(order.getPortfolio())){
                                order.setPortfolio(gtcOrderFromSave.portfolio);
                            }
                            // Copied unconditionally, including a saved value of zero.
                            order.myPositionOnBook = gtcOrderFromSave.myPositionOnBook;
                            // A saved time of zero or less leaves the registry's send time in
                            // place.
                            if(gtcOrderFromSave.sendingTime > 0)
                                order.setSendTimeInMillis(gtcOrderFromSave.sendingTime);
                        } else {
                            PlatformUIUtils.reportErrorMsg("Could not find gtc order in my saved orders, details: " + order);
                        }
                    }
                    //orders still without a real portfolio fall back to the default one
                    if(order.getPortfolio() == null || order.getPortfolio().equals("PortfolioForLostDeals")){
                        order.setPortfolio(GlobalProperties.getInstance().getPortfolio());
                        log.error("Found GTC order without portfolio, setting to default portfolio: " + GlobalProperties.getInstance().getPortfolio() + ". " + order);
                    }
                }
            }
        }
        if(holder != null) {
            //saved orders left at this point were not found in the registry
            for (SimpleOrder gtcOrderNotFoundInRegistry : holder.orders.values()) {
                PlatformUIUtils.reportFatalMsg("You had gtc order when you closed the application but now it does not appear in registry, details:  " + gtcOrderNotFoundInRegistry);
            }
        }

    }

    /**
     * Keyed by order id, so adding an order whose id is already present replaces the earlier
     * snapshot.
     */
    public static class GTCOrdersHolder{
        public Map<String, SimpleOrder> orders = new HashMap<String, SimpleOrder>();

        public void addOrder(Order order) {
            orders.put(order.getId(), new SimpleOrder(order));
        }
    }
    /**
     * Case-sensitive test on the enum constant's name: it either starts with "fixTT" or contains
     * "CME", "ICE" or "fixSOLA". A name like "fixtt..." fails.
     */
    public static boolean canSendGTC(OMSType omsType) {
        return omsType.name().startsWith("fixTT") || omsType.name().contains("CME") || omsType.name().contains("ICE") || omsType.name().contains("fixSOLA");
    }
}
