/*
 * Translates Scorpion trade messages into OMS order events. Order status messages are mapped to a
 * generic status and dispatched to approve, delete or reject orders, finding the local order
 * through the account's order registry. Execution messages are merged with the registered order
 * into a new approved order that carries the cumulative fill and average price. Exchange order
 * numbers seen with Sent status are kept in a map so that a later rejection can still be matched.
 * setOms must be called before any message is handled.
 */
package com.dorrovan.mmm.api.scorpion.oms.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.AccountNumberWrapper;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.scorpion.oms.ScorpionOMS;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import ivory.Scorpion2API.shared.ST_API_Consts.EOrderStatus;
import ivory.Scorpion2API.shared.listener.ST_APIClientTradeListener;
import ivory.Scorpion2API.shared.message.ST_APITradeMessage;
import ivory.Scorpion2API.shared.message.trade.ExecutionMessage;
import ivory.Scorpion2API.shared.message.trade.OrderStatusMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ScorpionTradeParser implements ST_APIClientTradeListener{
	
	private final static Logger log = Logger.getLogger(ScorpionTradeParser.class);
	private ScorpionOMS oms;
	/**
	 * Keyed by exchange order number. Entries are added on Sent, removed on approval or cancel,
	 * and used as the last lookup on rejection.
	 */
	private Map<String, Order> sentOrdersMap = new HashMap<>();
		
	public void setOms(ScorpionOMS oms) {
		this.oms = oms;
	}

	@Override 
	public void gotTradeResponse(ST_APITradeMessage message) {		
		try {
			if (message instanceof OrderStatusMessage){
				OrderStatusMessage orderItem = (OrderStatusMessage)message;
				OMSAccount omsAccount = oms.getAccount(String.valueOf(orderItem.getAccount()));
				if (omsAccount == null){
					// Falls back to the first registered account when the message's account is
					// unknown; with no accounts, next() throws and the outer catch logs it.
					omsAccount = oms.getAccounts().iterator().next();
				}
				
				String userRef = orderItem.getClientOrderNo();
				OrderStatus orderStatus = getFromStatusID(orderItem.getOrderStatus());
				String orderId = String.valueOf(orderItem.getOrderNo());
				// Keeps the text before the first '@', so "ABC@XYZ" gives "ABC"; an ID without '@'
				// is kept whole.
				String securityId = orderItem.getSecurityID().split("@")[0];
				
				switch (orderStatus) {
				case Approved:			
					
					// Filled and partially filled statuses are left to execution messages, so only
					// New and Replaced build an approved order here.
					if (!orderItem.getOrderStatus().equals(EOrderStatus.Filled) && !orderItem.getOrderStatus().equals(EOrderStatus.PartiallyFilled)){		
						int filledAmount = 0;
						float fillAveragePrice = 0f;
						// A replace arrives under the same order number: the old copy's fill is
						// carried over and the old copy is deleted before the new one is approved.
						if (orderItem.getOrderStatus().equals(EOrderStatus.Replaced)){
							Order oldOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);							
							if (oldOrder != null){ 
								filledAmount = oldOrder.getFillAmount();
								fillAveragePrice = oldOrder.getAverageFillPrice();
								oms.orderDeleted(oldOrder, omsAccount);
							}
						}
						
						Tradable tradable = oms.getMarketsManager().getTradable(securityId);
						float price = (float)orderItem.getLimit();
						int amount = orderItem.getQuantity();
						BuySell action = (orderItem.getBuySell().equals("BUY") ? BuySell.buy : BuySell.sell);
						// The open amount excludes what was already filled, so a quantity of 300
						// with 100 filled leaves 200, while the total quantity stays 300.
						Order approvedOrder = new Order(orderId,tradable,System.currentTimeMillis(),amount-filledAmount,price,OrderStatus.Approved, action, omsAccount.getAccount(), ExecutionType.LMT, userRef, OrderType.LMT, amount, filledAmount, fillAveragePrice);
						oms.orderApproved(approvedOrder,omsAccount);
					}
					sentOrdersMap.remove(orderId);
					break;
				case Canceled:		
					// A cancel is matched first against orders awaiting deletion, then against
					// live orders.
					Order order = omsAccount.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
					if (order == null)
						order = omsAccount.getOrderRegistry().getOrderByID(orderId);
					if (order != null){
						oms.orderDeleted(order, omsAccount);
					}
					sentOrdersMap.remove(orderId);
					break;
				case Rejected:
					String rejectionReason = orderItem.getRejectionReason();					
					// Lookup order is the sent order by user reference, then the delete-pending
					// order, then the entry remembered at Sent time, which is removed if used.
					order = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
					if (order == null){
						order = omsAccount.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
						if (order == null)
							order = sentOrdersMap.remove(orderId);
					}					
					if (order!=null)
						oms.orderRejected(order, omsAccount,rejectionReason);	
					break;
				case PreApproved:
					log.info("Order " + userRef + " preApproved");
					break;
				case Sent:
					// Only orders with a client reference can be tied to a registry order and
					// remembered.
					if (!userRef.equals("")){						
						Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
						if (sentOrder != null){
							sentOrdersMap.put(orderId,sentOrder);
						}
					}
					log.info("Order " + userRef + "  sent");
					break;
				default:
					break;
				}
			} else if (message instanceof ExecutionMessage) {
				ExecutionMessage executionMessage = (ExecutionMessage)message;
				// Executions always use the first account, whatever account the message names.
				OMSAccount omsAccount = oms.getAccounts().iterator().next();
				Order order = parse(executionMessage, omsAccount);
				if (order != null){
					oms.orderApproved(order,omsAccount);
				}
			} else {
				log.info("message type: " + message.getMessageType());
			}			
		}
		
		catch (Exception e) {
			// Any failure ends here and is logged, including a null status from getFromStatusID,
			// and the message is then dropped.
			log.error("Error while parsing trade message from scorpion. Message: " + message + " Exception: " + e);
		}		
	}
	
	/**
	 * Returns null when the symbol's tradable, the account or the order by user reference is
	 * missing, or on any error.
	 */
	private Order parse(ExecutionMessage executionMessage, OMSAccount omsAccount){
		
		String userRef = executionMessage.getClientOrderNo();
		String orderId = String.valueOf(executionMessage.getOrderNo());
		String symbol = executionMessage.getSecurityID().split("@")[0];
		Tradable tradable = oms.getMarketsManager().getTradable(symbol);		
				
		if (tradable != null){
			if (omsAccount == null){
				return null; 
			}
			
			try {
				Order order = omsAccount.getOrderRegistry().getOrderByURef(userRef);
				
				if (order == null){
					return null;
				}
				
				BuySell buySell = order.getBuySell();
				int fillAmount = executionMessage.getExecutedQuantity();
				float executedPrice = (float)executionMessage.getExecutedPrice();
				int cumulativeExecutedAmount = order.getFillAmount()+fillAmount;
				// Weighted average over all fills: 100 filled at 10.0 plus 50 at 10.6 gives
				// (1000+530)/150 = 10.2.
				float fillAveragePrice = (order.getAverageFillPrice()*order.getFillAmount() + executedPrice * fillAmount) / cumulativeExecutedAmount;
				OrderType orderType = OrderType.LMT;
				ExecutionType executionType = ExecutionType.LMT;	
				
				// The remaining amount subtracts the cumulative fill, and the fill amount passed on
				// is the cumulative total.
				Order dealOrder = new Order(orderId,tradable,System.currentTimeMillis(),order.getAmount()-cumulativeExecutedAmount,order.getPrice(),OrderStatus.Approved, buySell, new AccountNumberWrapper(omsAccount.getAccount().getAccountNumber()), executionType, userRef, orderType, order.getAmount(), cumulativeExecutedAmount, fillAveragePrice);
				dealOrder.orderExt = omsAccount;
				return dealOrder;
			}
			catch (Exception e) {
				// Errors are reported to the user interface and yield null, so no approval
				// follows.
				PlatformUIUtils.reportErrorMsg("Error parsing order message from sivron - " + e.getMessage(), e);
				return null;
			}			
		} 
		return null;
	}
	
	/**
	 * Collapses Scorpion statuses into four OMS statuses; rejection, expiry, suspension and the
	 * other non-working states all map to Rejected.
	 */
	public static OrderStatus getFromStatusID(EOrderStatus status) {
		switch (status) {
		case New:
		case PartiallyFilled:
		case Filled:
		case Replaced:
			return OrderStatus.Approved;
		case Canceled:
			return OrderStatus.Canceled;
		case NewSent:
		case ReplaceSent:
		case CancelSent:
			return OrderStatus.Sent;
		case PendingNew:
		case PendingReplace:
		case PendingCancel:
			return OrderStatus.PreApproved;
		case Rejected:
		case DoneForDay:
		case Stopped:
		case Suspended:
		case Calculated:
		case Expired:
		case AcceptedForBidding:		
		case NotSent:
		case Unknown:
			return OrderStatus.Rejected;
		}
		// Reached only for a constant not listed above, and the caller's switch then throws on the
		// null.
		return null;
	}
}
