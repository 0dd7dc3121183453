package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Order event.
 */
public class Order extends Event {
}
