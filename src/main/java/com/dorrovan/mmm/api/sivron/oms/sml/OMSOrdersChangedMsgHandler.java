/*
 * Reads order-change records from the agent until it returns null, turns each into an Order and
 * inserts it into a list kept sorted by OrderChangedComparator. After the batch is read, each
 * order goes to the SivronOMS callback chosen by its status, and an exception on one order is
 * reported as a warning without stopping the others. The map parser turns pre-approved records
 * into a latency time tag on the matching sent order, when tracking is on, rather than into an
 * Order, so they never reach dispatch. A second public parser reads a fixed-width string form into
 * the same kind of Order.
 */
package com.dorrovan.mmm.api.sivron.oms.sml;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ParseUtil;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.AccountNumberWrapper;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.OrdersChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.sivron.oms.SivronOMS;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderChangedComparator;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.latency.OLTsManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OMSOrdersChangedMsgHandler implements OrdersChangedMsgHandler
{
	private static final Logger	log							= Logger.getLogger(OMSOrdersChangedMsgHandler.class);
	/**
	 * Computed once when the class loads; both latency tracking and the pre-approved property must
	 * be on.
	 */
	private static final boolean	shouldTrackPreApproved = OLTsManager.trackLatency && GlobalProperties.getInstance().shouldTrackPreApproved();
	
	private final SivronAgent sivronAgent;
	private final MarketsManager marketsManager;
	private final SivronOMS sivronOMS;
	
	public OMSOrdersChangedMsgHandler(SivronAgent sivronAgent, MarketsManager marketsManager, SivronOMS sivronOMS)
	{
		this.sivronAgent = sivronAgent;
		this.marketsManager = marketsManager;
		this.sivronOMS = sivronOMS;
	}
	
	@Override
	public void handle()
	{
		// Collections.binarySearch on a LinkedList, which is not random access, walks the list
		// with an iterator, so each insert costs a pass over the list.
		List<Order> orders = new LinkedList<Order>();
		
		OrderChangedComparator occ = new OrderChangedComparator();
		
		String data = null;
		Map<String,String> resultMap = this.sivronAgent.fetchOrdersOnceNew();
		
		// As with deals, a null first fetch is reported and the batch is empty; a null later ends
		// the batch.
		if (resultMap == null)
		{
			PlatformUIUtils.reportErrorMsg("fetchOrdersOnceNew returned null - call a programmer");
		}
		
		while (resultMap != null)
		{
			// parse returns null for pre-approved or unknown statuses, unknown accounts or
			// tradables, non-numeric ids, missing price or amount, and parse errors; such records
			// are skipped.
			Order order = this.parse(resultMap);
			
			if (order != null)
			{
				// keep the list sorted by the comparator
				int location = 
							Collections.binarySearch(orders, order, occ);

				// binarySearch returns -(insertionPoint)-1 when the order is absent, so this
				// inserts at the sorted position. OrderChangedComparator never returns 0, so an
				// equal order is never found and the index is always negative.
				orders.add(-location-1, order);
			}

			resultMap = this.sivronAgent.fetchOrdersOnceNew();
		}
			
			
		for (Order currentOrder : orders)
		{
			try
			{
				// The map parser sets orderExt to the order's OMSAccount, so this cast holds for
				// every order in the list.
				OMSAccount account = (OMSAccount) currentOrder.orderExt;
				
				OrderStatus status = currentOrder.getOrderStatus();
				
				// The checks run in a fixed order and the first match wins. Approved, canceled,
				// conditionally canceled and rejected callbacks get the account, while sent,
				// registered and pre-approved callbacks get only the order.
				if (status.isApproved())
				{
					this.sivronOMS.orderApproved(currentOrder, account);
				}
				else if (status.isCanceled())
				{
					this.sivronOMS.orderDeleted(currentOrder, account);
				}
				else if (status.isConditionalyCanceled())
				{
					this.sivronOMS.orderConditionallyCancelled(currentOrder, account);
				}
				else if (status.isRejected())
				{
					this.sivronOMS.orderRejected(currentOrder, account);
				}
				else if (status.isSent())
				{
					this.sivronOMS.orderSent(currentOrder);
				}
				else if (status.isRegistered())
				{
					this.sivronOMS.orderRegistered(currentOrder);
				}
				else if (status.isPreApproved())
				{
					this.sivronOMS.orderPreApproved(currentOrder);
				}
				else
				{
					//unknown status!
					log.fatal("********lost of order the data is (unknown status): "+data);
				}
			}
			catch (Exception ex)
			{
				String message = "error in ordersChanged event on order:" + currentOrder;
				// The order's string form goes into the message so the failing order can be
				// identified.
				PlatformEnvironment.getInstance().handleException(
						new PlatformException(message, ExceptionSeverity.warning, ex)
				);
			}
		}
	}
	
	/**
	 * Fixed-width layout: id 0-17, tradable 26-34, side 35, type 36-39, execution 39-42, amount
	 * 42-51, price 51-61, done amount 61-70, done price 70-80, status 80, account 84-95, exchange
	 * id 95-107. The guard of 107 covers the characters read, so a shorter string returns null.
	 */
	public Order parse(String data)
	{
		if ((data != null) && (data.length() >= 107))
		{
			// The status is one character; a non-digit there makes Integer.parseInt throw, and
			// that leaves this method because no try covers it.
			String status = data.substring(80,81).trim();
			OrderStatus statusEnum = OrderStatus.getFromStatusID(Integer.parseInt(status));

			// Pre-approved and unknown statuses are dropped here, as in the map parser, but this
			// path records no latency time tag.
			if ((statusEnum != null) && !statusEnum.isPreApproved())
			{
				// The account slice is not trimmed, so both the lookup and the
				// AccountNumberWrapper use all 11 characters as they stand.
				String account = data.substring(84,95);
				
				OMSAccount omsAccount = this.sivronOMS.getAccount(account);
				
				if (omsAccount != null)
				{
					String tradableId = Integer.toString(ParseUtil.myIntParse(data.substring(26, 34).trim()));
					Tradable tradable = this.marketsManager.getTradable(tradableId);
					
					if (tradable != null)
					{
						String trasactionID = data.substring(0, 17).trim();
						
						if (!this.isOrderIdValid(trasactionID))
							return null;
						
						char buysell = data.charAt(35);
						
						String amount = data.substring(42, 51).trim();
						String price = data.substring(51, 61).trim();
						String amountDone = data.substring(61, 70).trim();
						String priceDone = data.substring(70, 80).trim();
						String exchangeOrderID = data.substring(95, 107).trim();
						String orderType = data.substring(36,39).trim();
						// Unlike the other fields, the 3-character execution type is passed to
						// getFromString without trimming.
						String executionType = data.substring(39,42);
						
						
						String userReference = null;
						String orderReference = null;
						// A string of 178 to 183 characters passes this check and yields a shorter
						// order reference.
						if(data.length()>177)
						{
							userReference = data.substring(171,177).trim();
							orderReference = data.substring(177,Math.min(184, data.length())).trim();
						}
						
						OrderType orderTypeEnum = OrderType.getFromString(orderType);
						ExecutionType executionTypeEnum = ExecutionType.getFromString(executionType);
						
						// Example: done "150.0" rounds to 150 and total "500" gives 500, so the
						// order's open amount is 350. The total must be a plain integer, and
						// neither parse here is inside the try below.
						int amountDoneInt = amountDone.length() > 0 ? Math.round(Float.parseFloat(amountDone)) : 0;
						int amountTotal = Integer.parseInt(amount.trim());
						
						float meanPriceDone = priceDone.length() > 0 ? Float.parseFloat(priceDone) : 0F;
						
						Order order = null;
						// Only NumberFormatException is caught, which can come from the price
						// parse; the order then stays null and null is returned.
						try 
						{
							// The timestamp is the local clock when parsing happens, not a time
							// from the record.
							order = new Order(trasactionID, tradable, System.currentTimeMillis(), amountTotal-amountDoneInt, Float.parseFloat(price.trim()), statusEnum, 
									BuySell.getFromChar(buysell), new AccountNumberWrapper(account), 
									executionTypeEnum, userReference, orderTypeEnum, amountTotal, amountDoneInt, meanPriceDone);
							order.orderExt = omsAccount;
						} 
						catch (NumberFormatException ex) 
						{
							PlatformUIUtils.reportErrorMsg("Error parsing order message - " + ex.getMessage(), ex);
						}
						
						return order;
					}
				}
			}
		}
		
		return null;
	}
	
	private Order parse(Map<String,String> resultMap)
	{
		String status = resultMap.get("39");
		// The status must be present and an integer string; this parse is outside any try, so a
		// bad value leaves handle.
		OrderStatus statusEnum = OrderStatus.getFromStatusID(Integer.parseInt(status));
		
		if (statusEnum == null)
		{
			return null;
		}
		
		if (statusEnum.isPreApproved())
		{
			// A pre-approved record only stamps "preApp" with the market time on the sent order
			// found by its user reference. Any failure is logged and ignored.
			if (shouldTrackPreApproved)
			{
				try
				{
					String userReference = resultMap.get("URefNew");
						
					String account = resultMap.get("1");
					
					OMSAccount omsAccount = this.sivronOMS.getAccount(account);
					
					if (omsAccount != null)
					{
						Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userReference);
						
						if ((sentOrder != null) && (sentOrder.tracker != null))
							sentOrder.tracker.timeTags.put("preApp", MarketTimeManager.instance.getMarketTime());
					}
				}
				catch (Exception ex)
				{
					log.error("Error tracking pre approve time", ex);
				}
			}
			
			// Pre-approved records never become orders, whether or not tracking is on.
			return null;
		}
		else
		{
			String account = resultMap.get("1");
			OMSAccount omsAccount = this.sivronOMS.getAccount(account);
			if (omsAccount != null)
			{
				// The key is the decimal form of the parsed int, as in the deals handler.
				String tradableId = Integer.toString(ParseUtil.myIntParse(resultMap.get("48").trim()));
				Tradable tradable = this.marketsManager.getTradable(tradableId);
				
				if (tradable != null)
				{
					String orderId = resultMap.get("11").trim();
					
					if (!this.isOrderIdValid(orderId))
						return null;
					
					Order order = null;

					try
					{
						String buySell = resultMap.get("54");
						BuySell bs =
								buySell.equals("B") ? BuySell.buy :
									buySell.equals("S") ? BuySell.sell : null;
					
						String amount = resultMap.get("38");
						String price = resultMap.get("44");
						String amountDone = resultMap.get("32");
						String priceDone = resultMap.get("6");
						
						String orderType = resultMap.get("40");
						String executionType = resultMap.get("59");
						String userReference = resultMap.get("URefNew");
						
						OrderType orderTypeEnum = OrderType.getFromString(orderType);
						ExecutionType executionTypeEnum = ExecutionType.getFromString(executionType);
						
						// A missing or unknown execution type falls back to LMT; the order type
						// has no fallback and may be null.
						if (executionTypeEnum == null)
							executionTypeEnum = ExecutionType.LMT;
						
						// Price and amount are required; without either the record is reported as
						// fatal and dropped.
						if ((amount == null) || (price == null))
						{
							PlatformUIUtils.reportFatalMsg("Error in orders change message for sivron, missing price or amount, orderId=" + orderId);
							return null;
						}
		
						// Example: amount "1000" and done "250.6" give 1000 and 251, since
						// Math.round rounds 250.6 up, so the open amount is 749. A missing done
						// amount counts as 0.
						int amountDoneInt = (amountDone != null) && (amountDone.length() > 0) ? Math.round(Float.parseFloat(amountDone)) : 0;
						int amountTotal = (amount != null) && (amount.length() > 0) ? Math.round(Float.parseFloat(amount.trim())) : 0;
						
						float meanPriceDone = (priceDone != null) && (priceDone.length() > 0) ? Float.parseFloat(priceDone) : 0F;
						float priceFloat = price != null ? Float.parseFloat(price.trim()) : 0F;
						
						// As in the string parser, the order's open amount is total minus done,
						// and the timestamp is the local clock.
						order = new Order(orderId, tradable, System.currentTimeMillis(), amountTotal-amountDoneInt, priceFloat, 
												statusEnum, bs, new AccountNumberWrapper(account), 
												executionTypeEnum, userReference, orderTypeEnum, amountTotal, amountDoneInt, meanPriceDone);
						order.orderExt = omsAccount;
					}
					catch (Exception ex)
					{
						PlatformUIUtils.reportErrorMsg("Error parsing order message from sivron - " + ex.getMessage(), ex);
					}
					
					return order;
				}
			}
	
			return null;
		}
	}
	
	private boolean isOrderIdValid(String orderId)
	{
		// Only numeric ids are accepted.
		return
			StringUtils.isNumeric(orderId);
	}
}
