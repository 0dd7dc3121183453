/*
 * Feed sources; getFeedSource returns Live for any unknown name.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util;

public enum FeedSource {
    Live,
    Manager
}
