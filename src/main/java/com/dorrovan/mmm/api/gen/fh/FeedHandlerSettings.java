/*
 * Holds one mutable global flag, assimilateTickersInQuotes, which defaults to true.
 */
package com.dorrovan.mmm.api.gen.fh;

public class FeedHandlerSettings {

    public static boolean assimilateTickersInQuotes = true;

}
