package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.CancelOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.NewOrder;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs.UpdateOrder;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.orders.Order;

import java.io.IOException;

/**
 * A {@link JPMFeed} in this context is a real live connection to JPM SmartNet.
 * <ul>
 * <li> Connect (need to login as well)
 * <li> Messages flow
 * <li> Reconnect in case of network disconnections.
 * <li> Disconnect
 * </ul>
 */
public interface JPMFeed {
	
	/** This is the thread to handle the incoming messages from SmartNet. */
	public Runnable getParseFeedTask();

	/**
	 * True lets the feed be initialised without an explicit call; JPMAbstractFeed always answers
	 * true.
	 */
	public boolean autoInit(); 
	/**
	 * JPMAbstractFeed only reconnects after a failed read loop when this returns true, which there
	 * means the feed was logged in.
	 */
	public boolean shouldReconnect();
	
	public boolean isLoggedIn();
	
	/**
	 * Replaces the channel each time, so a reconnect gets a fresh socket rather than reusing a
	 * closed one.
	 */
	public void connect(ConnectionListener... listeners) throws IOException;

	public void disconnect();
	
	public void sendHeartbeatResponse() throws IOException;
	
	public void sendNewOrder(NewOrder newOrder, Order order) throws IOException;

	public void sendUpdateOrder(UpdateOrder updateOrder, Order order2Update, String newURef, int newAmount, float newPrice) throws IOException;
	
	public void sendCancelOrder(CancelOrder cancelOrder, String cancelURef, Order order) throws IOException;
}
