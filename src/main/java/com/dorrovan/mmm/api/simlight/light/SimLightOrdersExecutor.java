/*
 * Simulates order execution by turning each request into a notification that the
 * PrivateFeedConnector dispatches after the latency set in the OMS simulation parameters.
 * newOrder, deleteOrder and updateOrder build Order snapshots with the new status and return true
 * at once, before delivery. generateDeal applies simulated fills to an order's OrderSimLightExt
 * and announces them the same way. setOMSAccount must be called before orders flow, since
 * getAccount and every notification read that field.
 */
package com.dorrovan.mmm.api.simlight.light;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.simlight.light.orders.OrderApproved4DealNotification;
import com.dorrovan.mmm.api.simlight.light.orders.OrderApprovedNotification;
import com.dorrovan.mmm.api.simlight.light.orders.OrderDeletedNotification;
import com.dorrovan.mmm.api.simlight.light.orders.OrderUpdatedNotification;
import com.dorrovan.mmm.api.simlight.light.privatefeed.PrivateFeedConnector;
import com.dorrovan.mmm.api.simlight.oms.SimLightOMS;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class SimLightOrdersExecutor extends AbstractRealOrdersExecutor
{
	private static final Logger log = Logger.getLogger(SimLightOrdersExecutor.class);
	
	/**
	 * Shared by all executors; incrementAndGet makes the first id "9000001" and keeps ids unique
	 * across threads.
	 */
	private static final AtomicLong orderIdsCounter = new AtomicLong( 9000000 );
	private final SimLightOMS oms;
	private OMSAccount omsAccount;
	private final PrivateFeedConnector privateFeedConnector;
	
	/**
	 * Read once at class load.
	 */
	private static final boolean isAcademy = GlobalProperties.getInstance().isAcademy();

	
	public SimLightOrdersExecutor(SimLightOMS oms, PrivateFeedConnector privateFeedConnector)
	{
		this.oms = oms;
		this.privateFeedConnector = privateFeedConnector;
	}

	@Override
	public Account getAccount()
	{
		return omsAccount.getAccount();
	}
	
	public void setOMSAccount(OMSAccount omsAccount)
	{
		this.omsAccount = omsAccount;
	}
	
	@Override
	public boolean newOrder(Order order)
	{
		// In academy mode, orders on tradables that fail the academy check are rejected with false
		// and no notification is sent.
		if (isAcademy && (!isValidForTradingForAcademy(order.getTradable())))
		{
			return false;			
		}
		
		// The approved copy gets a new id and is sent together with the incoming order; its
		// timestamp is wall-clock time, its approval time market time.
		Order appOrder =
				new Order(generateOrderId(), order.getTradable(), System.currentTimeMillis(), order.getAmount(), order.getPrice(), 
							OrderStatus.Approved, order.getBuySell(), order.getAccount(), order.getExecutionType(), order.getUserReference(), order.getOrderType());
		appOrder.setApprovedTimeStampNanos(MarketTimeManager.instance.getMarketTimeNanos());		
		privateFeedConnector.dispatch(new OrderApprovedNotification(oms, omsAccount, order, appOrder), getPFDLatencyMicros());		
		return true;
	}
	
	private boolean isValidForTradingForAcademy(Tradable tradable)
	{
		// A tradable must be valid for trading; a stock is refused only when its phase is Normal
		// and its status is TradingBreakPreTrade at the same time.
		return ( tradable.isValidForTrading() && (!tradable.isStock() 
				|| ((tradable.getTradingPhase() != TradingPhase.Normal) || (tradable.getTradingStatus() != TradingStatus.TradingBreakPreTrade))));
	}

	@Override
	public boolean deleteOrder(Order order)
	{
		// Keeps the original id and carries over original amount, fill amount and average fill
		// price, so the cancel reflects what was already executed.
		Order delOrder =
				new Order(order.getId(), order.getTradable(), System.currentTimeMillis(), order.getAmount(), order.getPrice(), 
							OrderStatus.Canceled, order.getBuySell(), order.getAccount(), order.getExecutionType(), order.getUserReference(), order.getOrderType(),
							order.getOriginalAmount(), order.getFillAmount(), order.getAverageFillPrice()); 
		
		privateFeedConnector.dispatch(new OrderDeletedNotification(oms, omsAccount, order, delOrder), getPFDLatencyMicros());
		return true;
	}
		
	@Override
	public boolean updateOrder(Order order, Order updatedOrder)
	{
		Order delOrder = new Order(order.getId(), order.getTradable(), MarketTimeManager.instance.getMarketTime(),
										order.getAmount(), order.getPrice(), OrderStatus.Canceled, order.getBuySell(), order.getAccount(),
										order.getExecutionType(), order.getUserReference(), order.getOrderType(),
										order.getOriginalAmount(), order.getFillAmount(), order.getAverageFillPrice());

		// The replacement gets a new id, and its amount adds past fills to the requested
		// remainder: 30 requested with 20 filled gives 50.
		Order appOrder = new Order(generateOrderId(), order.getTradable(), MarketTimeManager.instance.getMarketTime(),
										updatedOrder.getAmount() + order.getFillAmount(), updatedOrder.getPrice(), OrderStatus.Approved,
										order.getBuySell(), order.getAccount(), order.getExecutionType(), updatedOrder.getUserReference(),
										order.getOrderType());
		
		// Cancel and approval are wrapped in one notification, so they are dispatched together
		// with a single latency.
		privateFeedConnector.dispatch(new OrderUpdatedNotification(order, new OrderDeletedNotification(oms, omsAccount, order, delOrder),
											new OrderApprovedNotification(oms, omsAccount, order, appOrder)), getPFDLatencyMicros());
		
		return true;
	}
	
	public int generateDeal(Order order, int maxAmount, float price)
	{
		/** Synchronized */
		int dealAmount = 0;
		// Locking on the extension serializes concurrent fills of the same order, so amount, fill
		// amount and average price change together.
		synchronized(order.simExt)
		{
		    OrderSimLightExt simExt = order.simExt;
			// The fill is capped by what is still open; with nothing left or a non-positive
			// maxAmount nothing changes and that value is returned.
			dealAmount = Math.min(maxAmount, simExt.amount);
			if (dealAmount > 0)
			{
				int newFillAmount = simExt.fillAmount + dealAmount;
				// Weighted average: 100 filled at 10.0 plus 50 at 12.0 gives (1000 + 600) / 150 ≈
				// 10.67.
				float newAvgFillPrice = ((simExt.fillAmount * simExt.averageFillPrice) + (dealAmount * price)) / newFillAmount;
				simExt.amount -= dealAmount;
				simExt.fillAmount = newFillAmount;
				simExt.averageFillPrice = newAvgFillPrice;
				boolean independentEvent = true;
				if (independentEvent)
				{
					Order orderNotify = new Order(order.getId(), order.getTradable(), MarketTimeManager.instance.getMarketTime(), simExt.amount,
														order.getPrice(), order.getOrderStatus(), order.getBuySell(), order.getAccount(), order.getExecutionType(),
														order.getUserReference(), order.getOrderType(), order.getOriginalAmount(),
														simExt.fillAmount, simExt.averageFillPrice);
					log.info("generate deal");
					privateFeedConnector.dispatch(new OrderApproved4DealNotification(oms, omsAccount, order, orderNotify), getPFDLatencyMicros());
				}
			}
		}
		return dealAmount;
	}
	
	@SuppressWarnings("unused")
	private boolean incorporateDealInfoIntoDelNotifIfMatches(OrderDeletedNotification delNotif, Order regOrder)
	{
		// When the ids match, copies the extension's current amount and fill figures into the
		// delete notification's order and returns true.
		OrderSimLightExt simExt = regOrder.simExt;
		Order notifOrder = delNotif.notifOrder;
		if (notifOrder.getId().equals(regOrder.getId()))
		{
			notifOrder.setAmount(simExt.amount);
			notifOrder.setFillAmount(simExt.fillAmount);
			notifOrder.setAverageFillPrice(simExt.averageFillPrice);
			return true;
		}
		return false;
	}
	
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType)
	{
		return true;
	}
	
	public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType)
	{
		log.info("Delete all open orders once for " + tradableType);
		OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
		Collection<Order> openOrders = orderRegistry.getOpenOrders();
		for (Order order : openOrders)
		{
			if (order.getTradable().getType() == tradableType)
			{
				// Orders with an update pending are skipped; the registry comes from the argument,
				// but deleteOrder builds notifications with the field set by setOMSAccount.
				if (!order.isUpdatePending())
				{
					deleteOrder(order);
				}
			}
		}
		return true;
	}
	
	private static String generateOrderId()
	{
		return String.valueOf(orderIdsCounter.incrementAndGet());
	}
	
	private long getPFDLatencyMicros()
	{
		return oms.getSimParams().pfdLatencyMicros;
	}


}
