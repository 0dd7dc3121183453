package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's TimeAndSale event.
 */
public class TimeAndSale extends Event {
}
