/*
 * Hands public feed events from callers to one dedicated consumer thread through a fixed ring of
 * 5000 reusable event slots. addTC and addTicker fill the slot at tail and then advance tail; the
 * thread started by the constructor drains slots from head up to the tail it read, dispatching
 * each to the tradable-change or ticker parser, and then moves head past them. The thread loops
 * only while the feed reports itself connected; after that, queued events are no longer handled.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.omnet.feedhandler.live.OmnetLiveFeed;

import org.apache.log4j.Logger;

public class OmnetPublicFeedEventsHandler {

	private static final Logger log = Logger.getLogger(OmnetPublicFeedEventsHandler.class);

	private static final int size = 5000;
	/**
	 * Slots are created once in the constructor and overwritten in place on each add.
	 */
	private OmnetPublicFeedEvent[] eventsArray = new OmnetPublicFeedEvent[size];
	/**
	 * head is written only by the consumer thread and tail only by the add methods; both are
	 * volatile so each side sees the other's progress.
	 */
	private volatile int head = 0;
	private volatile int tail = 0;
	
	public OmnetPublicFeedEventsHandler(OmnetLiveFeed feed) {

		for (int i = 0; i < size; i++) {
			eventsArray[i] = new OmnetPublicFeedEvent();
		}

		Thread eventThread = new Thread (new Runnable()  {

			@Override
			public void run() {

				while (feed.isConnected()) {

					// tail is read once per pass so the inner loop drains a fixed batch; events
					// added meanwhile are picked up on the next pass.
					int h = head, t = tail;

					while (h != t) {
						handleEvent(feed, eventsArray[h]);

						h = h == size - 1 ? 0 : h + 1;
					}

					// head is published only after the whole batch is handled, so the add methods
					// cannot reuse a slot that is still being read.
					head = h;
				}

			}
			
		}, "OmnetPublicFeedEventsHandler");

		eventThread.start();
	}
	

	public void addTC(Tradable tradable, BuySell buySell, long omnetOrderId, int quantity, float price, int omnetCommand, long sequenceNumber, long position)
	{
		// One slot always stays empty to tell a full ring from an empty one, so at most 4999
		// events are queued; with tail at 4999 the next index wraps to 0, and if head is 0 the
		// ring is full.
		int t = tail == size - 1 ? 0 : tail + 1;

		// A full ring drops the new event after logging; the caller never blocks.
		if (t == head) {
			log.error("ERROR! tail equals head - increase size!");
		}
		else {
			eventsArray[tail].setTC(tradable, buySell, omnetOrderId, quantity, price, omnetCommand, sequenceNumber, position);
			// tail advances only after the slot is filled, and the volatile write makes those
			// field values visible to the consumer before it can reach the slot.
			tail = t;
		}
	}

	public void addTicker(Tradable tradable, int dealQuantity, float dealPrice, long marketTime)
	{
		int t = tail == size - 1 ? 0 : tail + 1;

		if (t == head) {
			log.error("ERROR! tail equals head - increase size!");
		}
		else {
			eventsArray[tail].setTicker(tradable, dealQuantity, dealPrice, marketTime);
			tail = t;
		}
	}

	private void handleEvent(OmnetLiveFeed feed, OmnetPublicFeedEvent event)
	{
		if (event.isTC) {
			OmnetTradableChangedParser.handleTC(feed.getListeners(), feed, event.tradable, event.action, event.orderId, event.amount, event.price, event.commandValue, event.seqNum, event.position);
		} else {
			OmnetTickerChangedParser.handleTickerChanged(feed.getListeners(), event.tradable, event.price, event.amount);
		}
	}
	
	public static class OmnetPublicFeedEvent
	{
		public boolean isTC;
		
		// TC
		public Tradable tradable;
		public BuySell action;
		public long orderId;
		public int amount;
		public float price;
		public int commandValue;
		public long seqNum;
		public long position;
		
		// ticker
		public long marketTime;

		public void setTC(Tradable tradable, BuySell buySell, long omnetOrderId, int quantity, float price, int omnetCommand, long sequenceNumber, long position)
		{
			this.isTC = true;

			this.tradable = tradable;
			this.action = buySell;
			this.orderId = omnetOrderId;
			this.amount = quantity;
			this.price = price;
			this.commandValue = omnetCommand;
			this.seqNum = sequenceNumber;
			this.position = position;
		}
		
		public void setTicker(Tradable tradable, int dealQuantity, float dealPrice, long marketTime)
		{
			// Fields used only by TC events keep their old values; handleEvent reads them only
			// when isTC is true.
			this.isTC = false;

			this.tradable = tradable;
			this.amount = dealQuantity;
			this.price = dealPrice;
			this.marketTime = marketTime;			
		}
	}
}
