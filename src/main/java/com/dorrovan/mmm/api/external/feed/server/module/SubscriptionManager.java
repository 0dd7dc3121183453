/*
 * Declares a subscription manager whose init method takes no action.
 */
package com.dorrovan.mmm.api.external.feed.server.module;

public class SubscriptionManager {
    public void init(){
    }
}
