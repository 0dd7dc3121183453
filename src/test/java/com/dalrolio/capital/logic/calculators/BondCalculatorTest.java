/*
 * Builds an index-linked bond whose coupon dates are set relative to now. The test prices it at a
 * known 4% yield, then checks that the price, the bid yield solved back from that price, and the
 * Macaulay duration all agree.
 */
package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.Bond;
import com.dalrolio.capital.model.entity.BondCoupon;
import com.dalrolio.capital.model.entity.BondMetaData;
import com.dalrolio.capital.model.entity.BondTradableIdentifier;
import com.dalrolio.capital.model.entity.IndexPrice;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class BondCalculatorTest {

    private static final long DAY = 86400000L;

    /**
     * Dates are taken from the current time, so the flows stay one and two years ahead whenever
     * the test runs.
     */
    private static Date inDays(int days) {
        return new Date(System.currentTimeMillis() + days * DAY);
    }

    private static IndexPrice index(double value) {
        IndexPrice price = new IndexPrice();
        price.setPrice(value);
        return price;
    }

    @Test
    public void indexLinkedBondYieldDurationAndPrice() {
        // a paid coupon, then 5% in one year and 5% plus 100% ransoming in two; index up from 100 to 110
        BondMetaData metaData = new BondMetaData();
        // The coupon 30 days back is already paid and must not count. The third argument, 100, is
        // the ransoming paid with the last coupon.
        metaData.setCoupons(Arrays.asList(new BondCoupon(inDays(-30), 5f, 0f), new BondCoupon(inDays(365), 5f),
                new BondCoupon(inDays(730), 5f, 100f)));
        // Index 110 over base 100 scales every flow by 1.1.
        metaData.setBaseIndexPrice(index(100));
        metaData.setCurrentIndexPrice(index(110));
        Bond bond = new Bond(new BondTradableIdentifier("1", "bond", TradableType.bond, Exchange.TA));
        bond.setMetaData(metaData);

        // at a 4% yield: PV1 = 1.1 * 0.05 / 1.04, PV2 = 1.1 * 1.05 / 1.04^2
        double pv1 = 1.1 * 0.05 / 1.04, pv2 = 1.1 * 1.05 / (1.04 * 1.04);
        // Per unit of face: pv1 ≈ 0.0528846 and pv2 ≈ 1.0678555, so the price ≈ 1.12074 and the
        // bid ≈ 112.07.
        float price = (float) (pv1 + pv2);
        bond.setBid(price * 100);

        assertEquals(price * 100, BondCalculator.getPriceUsingYield(bond, 0.04f), 1e-3);
        // The yield is solved back from the bid. The duration works out to (0.0528846 + 2 ×
        // 1.0678555) / 1.12074 ≈ 1.9528.
        assertEquals(0.04, BondCalculator.getBidYield(bond), 1e-5);
        // Macaulay duration: (1 * PV1 + 2 * PV2) / price
        assertEquals((pv1 + 2 * pv2) / price, BondCalculator.getBidDuration(bond), 1e-4);
    }
}
