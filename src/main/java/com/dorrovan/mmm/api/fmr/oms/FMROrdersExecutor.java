/*
 * Turns the platform's Order objects into FMR request objects: new-order, update and cancel
 * requests, each built into a local list of OrderRequest. Shared helpers map the tradable type to
 * the Maof or Rezef trade type, buy/sell to an Operation, and the order and execution types to FMR
 * enums. The account and sug ids come once from FMRProperties. setOMSAccount must run before
 * getAccount is called. Every order operation returns true.
 */
package com.dorrovan.mmm.api.fmr.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.fmr.dataObject.CancelOrderRequest;
import com.fmr.dataObject.NewOrderRequest;
import com.fmr.dataObject.OrderMessage;
import com.fmr.dataObject.OrderMessage.Order.OrderTradeType;
import com.fmr.dataObject.OrderRequest;
import com.fmr.dataObject.UpdateOrderRequest;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FMROrdersExecutor extends AbstractRealOrdersExecutor {
	private static final Logger log = Logger.getLogger(FMROrdersExecutor.class);
	
	/**
	 * Both ids are read once, when the class initializes, from the FMRProperties singleton, so
	 * later edits to the file do not reach running code. A non-numeric value in the file makes
	 * class initialization fail.
	 */
	private static final int account = FMRProperties.getInstance().getAccount();
	private static final int sug = FMRProperties.getInstance().getSug();
	
	private final FMROMS oms;
	private OMSAccount omsAccount;
    
    private boolean feedConnected = false;
    private boolean omsConnected = false;
    
    public FMROrdersExecutor(FMROMS oms) {
    	this.oms = oms;
    }
    
	@Override
	public Account getAccount() {
		// omsAccount starts null, so this throws NullPointerException unless setOMSAccount ran
		// first.
		return omsAccount.getAccount();
	}

	@Override
	public void setOMSAccount(OMSAccount omsAccount) {
		this.omsAccount = omsAccount;
	}

	@Override
	public boolean newOrder(Order order) {
	    List<OrderRequest> clientOrders = new ArrayList<OrderRequest>();
		
		NewOrderRequest newOrderRequest = new NewOrderRequest();
		
		OrderTradeType orderTradableType = getOrderTradableType(order.getTradable().getType());
		newOrderRequest.setOrderTradeType(orderTradableType);
		String tradableId = order.getTradable().getStringID();
		// The tradable's string ID must be a decimal integer; otherwise parseInt throws
		// NumberFormatException and no request is built.
		newOrderRequest.setBno(Integer.parseInt(tradableId));
        newOrderRequest.setAmount(order.getAmount());
        newOrderRequest.setPrice(getRoundedPrice(order.getPrice()));
        newOrderRequest.setAccountId(account);		
		newOrderRequest.setSugId(sug);
		newOrderRequest.setOperation(getBuySell(order.getBuySell()));
		newOrderRequest.setJumboCode("");
		newOrderRequest.setUserName(FMROMS.userName);
		newOrderRequest.setOrderType(getOrderType(order.getOrderType()));
		// The user reference becomes the client sequence number, so it too must parse as an int.
		newOrderRequest.setClientSeq(Integer.parseInt(order.getUserReference()));
		newOrderRequest.setExecCondition(getExecCondition(order.getExecutionType()));
		
		clientOrders.add(newOrderRequest);
				
		return true;
	}

	@Override
	public boolean deleteOrder(Order order) {
	    List<OrderRequest> clientOrders = new ArrayList<OrderRequest>();

	    OrderTradeType orderTradableType = getOrderTradableType(order.getTradable().getType());
	    // The cancel is keyed by the order's fmrSeq, not by its user reference.
	    CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(order.fmrSeq, orderTradableType);
		clientOrders.add(cancelOrderRequest);
		
		return true;
	}

	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
		return true;
	}

	@Override
	public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
		OrderTradeType orderTradableType = getOrderTradableType(tradableType);
		log.info("Sent FMR delete all open orders for " + orderTradableType);

		return true;
	}

	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
		return true;
	}

	@Override
	public boolean deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType tradableType, BaseAsset baseAsset) {
	    List<OrderRequest> clientOrders = new ArrayList<OrderRequest>();
	    OrderTradeType orderTradableType = getOrderTradableType(tradableType);
	    
	    // Walks the account passed in, not the stored omsAccount field, and keeps only open orders
	    // of the given tradable type.
	    for (Order order : omsAccount.getOrderRegistry().getOpenOrders()) {
	        if (order.getTradable().getType() == tradableType) {
	        	BaseAsset orderBaseAsset = Tradable.getBaseAssetByTradable(order.getTradable());
	        	// Orders with no base asset are cancelled as well. Base assets are compared by
	        	// reference, so an equal but distinct instance does not match.
	        	if (orderBaseAsset == null || orderBaseAsset == baseAsset) {
				    CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(order.fmrSeq, orderTradableType);
	        		clientOrders.add(cancelOrderRequest);
	        	}
	        }
	    }
	    
	    return true;
	}

	@Override
	public boolean updateOrder(Order order, Order updatedOrder) {
		// The original order is registered with the OMS before the request is built.
		oms.registerOrder(order);
		
	    List<OrderRequest> clientOrders = new ArrayList<OrderRequest>();
		
		UpdateOrderRequest updateOrderRequest = new UpdateOrderRequest();
		
		OrderTradeType orderTradableType = getOrderTradableType(updatedOrder.getTradable().getType());
		
		// The original order's fmrSeq picks the order to change, while order type, price and
		// client sequence come from updatedOrder.
		updateOrderRequest.setFmrSeq(order.fmrSeq);
		updateOrderRequest.setOrderTradeType(orderTradableType);
		updateOrderRequest.setOrderType(getOrderType(updatedOrder.getOrderType()));
	    updateOrderRequest.setPrice(getRoundedPrice(updatedOrder.getPrice()));
		// Adds the original's filled amount to the updated amount: with 30 filled and an updated
		// amount of 70, the request carries 100.
		updateOrderRequest.setAmount(updatedOrder.getAmount() + order.getFillAmount());

		updateOrderRequest.setClientSeq(Integer.parseInt(updatedOrder.getUserReference()));
		
		
		clientOrders.add(updateOrderRequest);
				
		return true;
	}

	@Override
	public boolean generateNewUserRefForUpdate() {
		return false;
	}
	
	/**
	 * Widens the float price to the double the requests take, through Stuff.removeDoubleBullshit
	 * with a factor of 1000.
	 */
	private static double getRoundedPrice(float price) {
		return Stuff.removeDoubleBullshit(price, 1000);
	}
	
	private OrderTradeType getOrderTradableType(TradableType type) {
	    // Any option type maps to Maof; every other type maps to Rezef.
	    return type.isOption() ? OrderTradeType.Maof : OrderTradeType.Rezef;
	}
	
	private OrderMessage.Order.Operation getBuySell(BuySell buySell) {
	    return buySell.isBuy() ? OrderMessage.Order.Operation.Buy : OrderMessage.Order.Operation.Sell;
	}

	private OrderMessage.Order.OrderTypeEnum getOrderType(OrderType orderType) {
		switch (orderType) {
		case LMT:
			return OrderMessage.Order.OrderTypeEnum.LMT;
		case LMO:
			return OrderMessage.Order.OrderTypeEnum.LMO;
		case MARKET:
			return OrderMessage.Order.OrderTypeEnum.MKT;
		// Order types not listed above map to LMT rather than being rejected.
		default:
			return OrderMessage.Order.OrderTypeEnum.LMT;
		}
	}
	
	private OrderMessage.Order.ExecConditionEnum getExecCondition(ExecutionType executionType) {
		switch (executionType) {
		case FOK:
			return OrderMessage.Order.ExecConditionEnum.FOK;
		case IOC:
			return OrderMessage.Order.ExecConditionEnum.IOC;
		// Any execution type other than FOK and IOC gets the None condition.
		default:
			return OrderMessage.Order.ExecConditionEnum.None;
		}
	}
}
