/*
 * Two feed service constants, ServiceA and ServiceB.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util;

public enum FeedService {
    ServiceA,
    ServiceB
}
