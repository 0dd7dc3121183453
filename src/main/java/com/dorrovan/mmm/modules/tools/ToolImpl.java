/*
 * Base tool that fixes its module context and base asset at construction. It gets order executors,
 * OMS and order registries by delegating to that context, or to ModuleContextHelper with a
 * tradable type and exchange. Its name joins the concrete class with the asset name, so each class
 * and asset pair gets its own key.
 */
package com.dorrovan.mmm.modules.tools;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.api.context.ModuleContextHelper;
import com.dorrovan.mmm.orders.OrderExecutorProvider;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

public abstract class ToolImpl<T extends Tradable, Y extends ModuleContext> implements ToolIfc<T, Y>, OrderExecutorProvider {

	private final Y moduleContext;

	private final BaseAsset baseAsset;

	/**
	 * Starts false; connected() sets it true, and nothing here sets it back.
	 */
	private boolean connected = false;

	private ModuleManager moduleManager;

	public ToolImpl(Y moduleContext, BaseAsset baseAsset) {
		this.moduleContext = moduleContext;
		this.baseAsset = baseAsset;
	}

	public Y getModuleContext() {
		return moduleContext;
	}

	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	/**
	 * The no-argument form asks the context directly, while the overload below picks an executor
	 * by tradable type and exchange.
	 */
	public OrdersExecutor getOrderExecutor()
	{
		return getModuleContext().getOrdersExecutor();
	}
	
	public OMS getOMS(TradableType tradableType, Exchange exchange) {
		return ModuleContextHelper.getOMS(getModuleContext(), tradableType, exchange);
	}

	public OrderRegistry getOrdersRegistry(TradableType tradableType, Exchange exchange) {
		return ModuleContextHelper.getOrdersRegistry(getModuleContext(), tradableType, exchange);
	}

	public OrdersExecutor getOrderExecutor(TradableType tradableType, Exchange exchange) {
		return ModuleContextHelper.getOrdersExecutor(getModuleContext(), tradableType, exchange);
	}

	/**
	 * Final, so every subclass is named by the same rule from getToolName.
	 */
	public final String getName() {
		return getToolName(getClass(), getBaseAsset());
	}

	public void connected() {
		this.connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Fully qualified class name, "*", then the asset name, e.g. "com.x.MyTool*ABC".
	 */
	public static String getToolName(Class toolClass, BaseAsset baseAsset) {
		return (toolClass.getName() + "*" + baseAsset.getName());
	}

	/**
	 * Empty defaults for the Recoverable hooks, for subclasses to override when they need them.
	 */
	public void recover() {

	}

	public void cleanUp() {

	}

	public void setModuleManager(ModuleManager moduleManager) { this.moduleManager = moduleManager; }

	public ModuleManager getModuleManager() { return moduleManager; }

}
