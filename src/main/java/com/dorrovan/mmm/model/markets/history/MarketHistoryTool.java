/*
 * Tool module that hooks the market history manager into tradable-change events: each change asks
 * the manager to snapshot if enough market time has passed. It has no module context, reports
 * connected only after connected() is called, and its recover, cleanUp and setModuleManager do
 * nothing.
 */
package com.dorrovan.mmm.model.markets.history;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.tools.ToolIfc;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MarketHistoryTool implements ToolIfc, TradableChangeListener {

	private final MarketsHistoryManager marketsManager;
	private boolean connected = false;

	public MarketHistoryTool(MarketsHistoryManager marketsManager) {
		this.marketsManager = marketsManager;
	}

	@Override
	public ModuleContext getModuleContext() {
		return null;
	}

	@Override
	public String getName() {
		return "History";
	}

	@Override
	public void connected() {
		this.connected = true;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void recover() {
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange,
			BarakTimestamp timestamp) {
		// The tradable, bid/ask change and timestamp are ignored; the manager decides only from
		// market time.
		marketsManager.savePointIfNeeded();
	}

	@Override
	public void setModuleManager(ModuleManager moduleManager) {
	}

}
