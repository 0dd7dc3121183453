/*
 * Abstract base holding the single-order fields that the add-or-modify and snapshot order messages
 * fill in their own deSerialize. The static copy lets each subclass duplicate these fields.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

public abstract class ICEFullOrderMessage extends ICEMulticastMessage {
    public long orderId;
    public short orderSequenceId;
    public char side;
    public long price;
    public int quantity;
    public char isImplied;
    public char isRFQ;
    public long orderEntryDateTime;
    public int sequenceWithinMillis;

    /**
     * Copies the base fields first and then every order field; the caller must copy its own
     * subclass fields, such as extraFlags.
     */
    protected static void copy(ICEFullOrderMessage from, ICEFullOrderMessage to) {
        ICEMulticastMessage.copy(from, to);
        to.orderId = from.orderId;
        to.orderSequenceId = from.orderSequenceId;
        to.side = from.side;
        to.price = from.price;
        to.quantity = from.quantity;
        to.isImplied = from.isImplied;
        to.isRFQ = from.isRFQ;
        to.orderEntryDateTime = from.orderEntryDateTime;
        to.sequenceWithinMillis = from.sequenceWithinMillis;
    }
}
