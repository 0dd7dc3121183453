/*
 * Enumerates message kinds: deals, day start, orders, acknowledgements and play.
 */
package com.dorrovan.mmm.api.dictionary;

public enum MessageType{ deal, startDay, market, buy, sell, end, play, ack, orderApproved, orderDeleted, cancelOrder
}
