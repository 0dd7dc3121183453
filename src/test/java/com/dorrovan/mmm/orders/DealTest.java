/*
 * Builds two deals that differ in their first argument, status and date but agree in all other
 * arguments, and checks that a HashSet holding the first reports the second as present, which
 * needs equal hash codes and equals returning true.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.enums.BuySell;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class DealTest {

    @Test
    public void aHashSetFindsAnEqualDealWithAnotherStatusAndDate() {
        Deal approved = new Deal("1", "100", 5, 10f, BuySell.buy, OrderStatus.Approved, "acc", new Date(0), null);
        Deal registered = new Deal("2", "100", 5, 10f, BuySell.buy, OrderStatus.Registered, "acc", new Date(3600000), null);
        Set<Deal> deals = new HashSet<Deal>(Collections.singleton(approved));

        assertTrue(deals.contains(registered));
    }
}
