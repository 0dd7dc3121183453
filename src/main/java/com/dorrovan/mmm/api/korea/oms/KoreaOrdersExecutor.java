/*
 * Turns platform order requests into Korea OMS new, cancel and modify messages, and sends them
 * through the KoreaOMS it registers with at construction. setOMSAccount must be called before any
 * order call, because it builds the three reusable message templates around the account number.
 * Each send passes a callback that fills the shared template just before sending, with
 * koreaOMS.nextSequence() and this executor's own messageSeqCounter. An update that cannot be sent
 * as a modify or a partial cancel is sent as a full cancel, and the replacement order is parked
 * until orderDeleted reports the cancel, then sent as a new order.
 */
package com.dorrovan.mmm.api.korea.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaCancelOrderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaModifyOrderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaNewOrderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaOMSOutgoingMessage;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.userref.UserRefManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class KoreaOrdersExecutor extends AbstractRealOrdersExecutor implements OrderChangeListener {
	/**
	 * These codes are read once from KoreaGlobalProperties when the class loads, and
	 * KoreaOMSLoginTest reads them as well.
	 */
	protected static final String memberNum = KoreaGlobalProperties.getInstance().getOMSMemberNum();
	protected static final String branchNum = KoreaGlobalProperties.getInstance().getOMSBranchNum();
	protected static final String countryCode = KoreaGlobalProperties.getInstance().getOMSCountryCode();
	protected static final String investorTypeCode = KoreaGlobalProperties.getInstance().getOMSInvestorTypeCode();
	protected static final String foreignInvestorTypeCode = KoreaGlobalProperties.getInstance().getOMSForeignInvestorTypeCode();

	private final KoreaOMS koreaOMS;
	private OMSAccount omsAccount;

	private KoreaNewOrderMessage newOrderMessage;
	private KoreaModifyOrderMessage modifyOrderMessage;
	private KoreaCancelOrderMessage cancelOrderMessage;
	/**
	 * Local message counter, separate from koreaOMS.nextSequence(); each send takes one value.
	 */
	private AtomicLong messageSeqCounter = new AtomicLong();
	/**
	 * Ten spaces, passed as the second user-reference field of every new order.
	 */
	protected static final String emptyUserRef = "          ";

	/**
	 * Maps the id of an order being cancelled for an update to the order that should replace it;
	 * updateOrder fills it and orderDeleted consumes it.
	 */
	private Map<String, Order> deletedOrderIdToNewOrderMap = new HashMap<String, Order>();

	public KoreaOrdersExecutor(KoreaOMS koreaOMS) {
		this.koreaOMS = koreaOMS;
		koreaOMS.register(this);
	}

	@Override
	public Account getAccount() {
		// Requires setOMSAccount to have been called first; until then omsAccount is null.
		return omsAccount.getAccount();
	}

	@Override
	public void setOMSAccount(OMSAccount omsAccount) {
		this.omsAccount = omsAccount;
		// The initial sequence 0 in each template is overwritten by updateMessage on every send.
		this.newOrderMessage = new KoreaNewOrderMessage(KoreaOMS.messageId, KoreaOMS.clientId, 0, KoreaOMS.clientChar, memberNum, branchNum, omsAccount.getAccount().getAccountNumber(),
				countryCode, investorTypeCode, foreignInvestorTypeCode);
		this.modifyOrderMessage = new KoreaModifyOrderMessage(KoreaOMS.messageId, KoreaOMS.clientId, 0, KoreaOMS.clientChar, memberNum, branchNum, omsAccount.getAccount().getAccountNumber());
		this.cancelOrderMessage = new KoreaCancelOrderMessage(KoreaOMS.messageId, KoreaOMS.clientId, 0, KoreaOMS.clientChar, memberNum, branchNum, omsAccount.getAccount().getAccountNumber());
	}

	@Override
	public boolean newOrder(final Order order) {
		koreaOMS.writeToLogAsync("New order: " + order);
		// The template is shared across calls, so this order's fields are written inside the
		// callback at send time, with fresh sequence numbers.
		koreaOMS.sendMessageWithProcessing(newOrderMessage, new KoreaOMS.MessageProcessorBeforeSend() {
			@Override
			public void processMessage(KoreaOMSOutgoingMessage message) {
				newOrderMessage.updateMessage(koreaOMS.nextSequence(), messageSeqCounter.getAndIncrement(), order.getUserReference(), emptyUserRef, order.getTradableId(),
						order.getBuySell(), order.getAmount(), order.getPrice(), order.getOrderType(), order.getExecutionType(), order.getTimeInMillis());
			}
		});

		// Every order method here returns false.
		return false;
	}

	@Override
	public boolean deleteOrder(final Order order) {
		koreaOMS.writeToLogAsync("Delete order: " + order);
		// The cancel gets its own new user ref, and its mapping to the order id is stored in
		// koreaOMS before the cancel is sent.
		final String orderDeletionId = UserRefManager.getNextUserRef(koreaOMS.getOMSType());
		koreaOMS.deletionIdToOrderIdMap.put(orderDeletionId, order.getId());
		koreaOMS.sendMessageWithProcessing(cancelOrderMessage, new KoreaOMS.MessageProcessorBeforeSend() {
			@Override
			public void processMessage(KoreaOMSOutgoingMessage message) {
				cancelOrderMessage.updateMessage(koreaOMS.nextSequence(), messageSeqCounter.getAndIncrement(), orderDeletionId, order.getId(), order.getTradableId(),
						order.getBuySell(), order.getAmount(), order.getPrice(), order.getOrderType(), order.getExecutionType(), order.getTimeInMillis());
			}
		});
		return false;
	}

	@Override
	public boolean updateOrder(final Order order, final Order updatedOrder) {
		koreaOMS.writeToLogAsync("Update order: " + order + ", new order: " + updatedOrder);
		// Worked cases for an order of 10 at 100: 15 at 100 gives diff 5, so delete and resend; 6
		// at 101 gives diff -4 with a price change, so delete and resend; 6 at 100 gives a partial
		// cancel of 4; 10 at 101, or even 10 at 100, gives diff 0, so a modify is sent.
		int amountDiff = updatedOrder.getAmount() - order.getAmount();
		boolean priceChanged = Float.compare(order.getPrice(), updatedOrder.getPrice()) != 0;
		// Amount increase, or decrease together with a price change: delete and resend as a new order
		if (amountDiff > 0 || (amountDiff < 0 && priceChanged)) {
			// The replacement is stored before the cancel goes out, so orderDeleted can find it
			// when the deletion is reported.
			deletedOrderIdToNewOrderMap.put(order.getId(), updatedOrder);
			deleteOrder(order);
		} else if (amountDiff < 0) {
			final String orderDeletionId = UserRefManager.getNextUserRef(koreaOMS.getOMSType());
			koreaOMS.deletionIdToOrderIdMap.put(orderDeletionId, order.getId());
			// For a pure reduction the updated order is kept in koreaOMS, keyed by the original
			// id, and not in this executor's map.
			koreaOMS.deletedOrderIdTUpdatedOrderMap.put(order.getId(), updatedOrder);

			koreaOMS.sendMessageWithProcessing(cancelOrderMessage, new KoreaOMS.MessageProcessorBeforeSend() {
				@Override
				public void processMessage(KoreaOMSOutgoingMessage message) {
					// The cancel quantity is the reduction, -amountDiff, which is always positive
					// here. It identifies the order by id, as the full cancel does.
					cancelOrderMessage.updateMessage(koreaOMS.nextSequence(), messageSeqCounter.getAndIncrement(), orderDeletionId, order.getId(), order.getTradableId(),
							order.getBuySell(), -amountDiff, order.getPrice(), order.getOrderType(), order.getExecutionType(), order.getTimeInMillis());
				}
			});
		} else {
			koreaOMS.sendMessageWithProcessing(modifyOrderMessage, new KoreaOMS.MessageProcessorBeforeSend() {
				@Override
				public void processMessage(KoreaOMSOutgoingMessage message) {
					// A modify keeps the original id, tradable, side, types and time, and takes
					// the amount, price and user ref from updatedOrder.
					modifyOrderMessage.updateMessage(koreaOMS.nextSequence(), messageSeqCounter.getAndIncrement(), updatedOrder.getUserReference(), order.getId(), order.getTradableId(),
							order.getBuySell(), updatedOrder.getAmount(), updatedOrder.getPrice(), order.getOrderType(), order.getExecutionType(), order.getTimeInMillis());
				}
			});
		}
		return false;
	}

	@Override
	public void orderApproved(Order order) {

	}

	@Override
	public void orderModified(Order order) {

	}

	@Override
	public void orderDeleted(Order order) {
		// remove makes each replacement go out at most once; deletions that did not come from
		// updateOrder find nothing here.
		Order newOrderToSend = deletedOrderIdToNewOrderMap.remove(order.getId());
		if (newOrderToSend != null) {
			// The replacement is flagged as a Korea update before it is sent as a new order.
			newOrderToSend.isKoreaUpdate = true;
			newOrder(newOrderToSend);
		}
	}

	/**
	 * Takes no action when a cancel fails.
	 */
	@Override
	public void orderCancledFailure(Order order) {

	}
}
