package com.bloomberglp.blpapi;

import java.util.ArrayList;

/**
 * Stands in for blpapi's SubscriptionList.
 */
public class SubscriptionList extends ArrayList<Subscription> {
}
