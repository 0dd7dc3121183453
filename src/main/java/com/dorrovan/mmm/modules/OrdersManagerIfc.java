/*
 * Contract for reaching order registries and order executors, keyed either by tradable type, base
 * asset and exchange or by a single tradable. It also moves or deletes an order for a tradable's
 * model, registers order-change and deal listeners, and exposes the special-orders logic. Each
 * listener registration returns a Node parameterised by that listener type.
 */
package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.utils.special.SpecialOrdersLogic;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

/**
 * Access to order registries and executors, and registration of order and deal listeners.
 */
public interface OrdersManagerIfc
{
	OrderRegistry getOrdersRegistry(TradableType type, BaseAsset asset, Exchange exchange);

	OrdersExecutor getOrdersExecutor(TradableType type, BaseAsset asset, Exchange exchange);

	/**
	 * Looks up the executor from one tradable instead of the type, asset and exchange triple.
	 */
	OrdersExecutor getOrderExecutor(Tradable tradable);

	void advanceOrderForModel(Tradable stock, Order order);

	void regressOrderForModel(Tradable stock, Order order);

	void deleteOrderForModel(Tradable stock, Order order);

	Node<OrderChangeListener> addOrdersChangedListener(OrderChangeListener listener);

	Node<DealHappenedListener> addDealHappenedListener(DealHappenedListener listener);

	SpecialOrdersLogic getSpecialOrdersLogic();
}
