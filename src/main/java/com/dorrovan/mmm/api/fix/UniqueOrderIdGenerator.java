/*
 * Generates order IDs from random UUIDs.
 */
package com.dorrovan.mmm.api.fix;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueOrderIdGenerator implements OrderIdProvider {
    private final AtomicLong sequence = new AtomicLong();

    @Override
    public String generateId() {
        // Each call makes a fresh random UUID, so the IDs carry no order.
        return UUID.randomUUID().toString();
    }
}
