/*
 * Builds deal ID strings for manually opened deals from a prefix, the current market time and a
 * random number from 0 to 99999. One shared instance is created when the class loads.
 */
package com.dalrolio.capital.model.positionsserver.utils;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.Random;

/*
 * Generates random Deals IDs for the manually opened deals
 *
 */
public class ManualDealsRandomizer {

    private static ManualDealsRandomizer instance = new ManualDealsRandomizer();

    public static ManualDealsRandomizer getInstance() {
        return instance;
    }
    public static String PREFIX = "Manual_";
    private Random random;

    private ManualDealsRandomizer() {
        random = new Random();
    }

    public String getNewDealID() {
        return getNewDealID(PREFIX);
    }

    public String getNewDealID(String prefix) {
        // For example, the default prefix with random value 42 gives "Manual_" + market time +
        // "_42".
        return prefix
                + MarketTimeManager.instance.getMarketTime()
                + "_" + random.nextInt(100000);
    }
}
