/*
 * Replaces the module's manager factory so that every buying and selling manager is a
 * ContractTradingManagerWithDeepOptions, and keeps each one it creates in a public list. The
 * base-class initialization still drives the creation order and the wiring into the market
 * providers.
 */
package com.dorrovan.mmm.modules.contracts;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.modules.pcp.management.api.TradingManagerType;
import com.dorrovan.mmm.modules.pcp.management.contracts.ContractTradingManagerWithDeepOptions;
import com.dorrovan.mmm.modules.pcp.management.contracts.ContractsTradingManager;

import java.util.ArrayList;
import java.util.List;

public class NewContractTraderModuleWithDeepOptions extends NewContractTraderModule {
	
	public List<ContractTradingManagerWithDeepOptions> managersList = new ArrayList<ContractTradingManagerWithDeepOptions>();
	
	public NewContractTraderModuleWithDeepOptions(NewOptionModuleContext optionsModuleContext) {
		super(optionsModuleContext);
	}
	
	/**
	 * Called twice per newly initialized month, Ask then Bid, so the list grows by two per month
	 * in that order.
	 */
	@Override
	protected ContractsTradingManager createContractTradingManager(TradingManagerType type, StrikeGroup sg, int relevantLayers, float reactorDiffFromBS) {
		ContractTradingManagerWithDeepOptions manager = new ContractTradingManagerWithDeepOptions(type, sg, relevantLayers, reactorDiffFromBS);
		managersList.add(manager);
		return manager;
		
	}
}
