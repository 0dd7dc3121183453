/*
 * Connects an order management component to a live client-server feed and turns private-data
 * messages into order events. connect() opens the feed with this object as its connection listener
 * and marks itself connected. When the feed asks for automatic start, connect() also runs the
 * feed's parse task on a new thread through listen(). The connected() callback subscribes an
 * OrdersEventsParser to the PrivateData topic before notifying listeners. Each reply is read key
 * by key into order fields, and a complete message becomes an Order handed to the approved,
 * deleted or rejected handler according to its status.
 */
package com.dorrovan.mmm.api.clientserver.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.oms.oe.CSRealOrdersExecutor;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryReplyListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.live.CSLiveFeed;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class CSOMS extends OMS<FeedHandler> implements ConnectionListener {

	private static final Logger log = Logger.getLogger(CSOMS.class);

	private final CSLiveFeed feed;

	/**
	 * Becomes true only after feed.connect returns without throwing, and false only after
	 * feed.disconnect succeeds.
	 */
	private boolean isConnected = false;

	public CSOMS(final FeedHandler feedHandler, final CSLiveFeed feed) {
		super(feedHandler);
		this.feed = feed;
	}

	@Override
	public OMSType getOMSType() {
		return OMSType.OMSTypeEnum.CS;
	}

	@Override
	protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
		return new CSRealOrdersExecutor();
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public boolean isClient() {
		return true;
	}

	@Override
	public void connect() {
		try {

			this.feed.connect(this);
			// Reached only if feed.connect did not throw; an exception leaves the flag false and
			// is rethrown as a fatal PlatformException.
			this.isConnected = true;

			if ( this.feed.autoInit() )
				listen();

		} catch ( final Exception ex ) {
			throw new PlatformException("Error trying to connect to CS Conn.",
			      ExceptionSeverity.fatal, ex);
		}
	}

	/**
	 * Each call starts another thread named CSListener running the feed's parse task, so calling
	 * it after an autoInit connect adds a second thread.
	 */
	public void listen() {
		new Thread(this.feed.getParseFeedTask(), "CSListener").start();
	}

	@Override
	public void disconnect() {
		try {
			// A failure here is only logged, and the flag then stays true.
			this.feed.disconnect();
			this.isConnected = false;
		} catch ( final Exception ex ) {
			log.error("Error trying to disconnect CSFeed.", ex);
		}
	}

	@Override
	public void connected() {

		try {
			// The subscription must succeed before notifyConnected runs; on failure a
			// PlatformException is thrown without the cause and listeners are never notified.
			this.feed.subscribe(CSTopic.PrivateData, new OrdersEventsParser());
		} catch ( final Exception ex ) {
			throw new PlatformException(
			      "CSOMS could not subscribe to PrivateData events.");
		}
		notifyConnected();
	}

	private class OrdersEventsParser implements CSQueryReplyListener {

		@Override
		public boolean replyReceived(CSMessage msg) {

			// -1 and null mark fields that were not present in the message
			String orderID = null;
			Tradable tradable = null;
			BuySell action = null;
			int amount = -1;
			int originalAmount = -1;
			int fillAmount = -1;
			float price = -1;
			float avgFillPrice = -1;
			OrderStatus orderStatus = null;
			OMSAccount omsAccount = null;
			OrderType orderType = null;
			ExecutionType executionType = null;
			String userReference = null;

			// Starts from the node after the header and stops on reaching a header node again;
			// keys with a null safeToken are skipped, and tokens with no case below fall through
			// the switch unused.
			for ( Node<CSKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node
			      .next() ) {
				final CSKeyVal kv = node.value;

				if ( kv.safeToken == null )
					continue;

				switch ( kv.safeToken ) {
					case OrderID:
						orderID = kv.value;
						break;

					case Symbol:
						// An unknown symbol drops the whole message at once, whatever the other
						// fields hold.
						tradable = marketsManager.getTradable(kv.value);
						if ( tradable == null )
							return false;
						break;

					case OrderAction:
						// Only the first character of the value selects the side.
						action = BuySell.getFromChar(kv.value.charAt(0));
						break;

					case OrderAmount:
						amount = TypeFormat.parseInt(kv.value);
						break;

					case OrderOriginalAmount:
						originalAmount = TypeFormat.parseInt(kv.value);
						break;

					case OrderFillAmount:
						fillAmount = TypeFormat.parseInt(kv.value);
						break;

					case OrderPrice:
						price = TypeFormat.parseFloat(kv.value);
						break;

					case OrderAvgFillPrice:
						avgFillPrice = TypeFormat.parseFloat(kv.value);
						break;

					case OrderStatus:
						try {
							// A value that is not an exact OrderStatus constant name drops the
							// message; OrderType and OrderExecutionType below follow the same
							// rule.
							orderStatus = OrderStatus.valueOf(kv.value);
						} catch ( Exception ex ) {
							return false;
						}
						break;

					case OrderAccount:
						omsAccount = getAccount(kv.value);
						if ( omsAccount == null )
							return false;
						break;

					case OrderType:
						try {
							orderType = OrderType.valueOf(kv.value);
						} catch ( Exception ex ) {
							return false;
						}
						break;

					case OrderExecutionType:
						try {
							executionType = ExecutionType.valueOf(kv.value);
						} catch ( Exception ex ) {
							return false;
						}
						break;

					case OrderUserReference:
						userReference = kv.value;
						break;
				}
			}

			// Tradable, order type and execution type are not checked here; a message without
			// OrderStatus or OrderAccount is dropped. A field sent as exactly -1 counts as missing.
			boolean allInitializedKeysExist = (orderID != null)
			      && (action != null) && (amount != -1) && (originalAmount != -1)
			      && (fillAmount != -1) && (price != -1) && (avgFillPrice != -1)
			      && (userReference != null) && (orderStatus != null)
			      && (omsAccount != null);

			if ( allInitializedKeysExist ) {

				// The timestamp is the local time the reply was parsed, not a time carried in the
				// message.
				Order order = new Order(orderID, tradable, System.currentTimeMillis(),
				      amount, price, orderStatus, action, omsAccount.getAccount(),
				      executionType, userReference, orderType, originalAmount,
				      fillAmount, avgFillPrice);

				// A status that is neither approved, canceled nor rejected still builds the order
				// but passes it to no handler.
				if ( orderStatus.isApproved() )
					orderApproved(order, omsAccount);
				else if ( orderStatus.isCanceled() )
					orderDeleted(order, omsAccount);
				else if ( orderStatus.isRejected() )
					orderRejected(order, omsAccount);
			}

			// Every path returns false, whether the message was dispatched or dropped.
			return false;
		}

	}
}
