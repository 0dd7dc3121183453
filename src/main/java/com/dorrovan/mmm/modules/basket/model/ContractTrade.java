package com.dorrovan.mmm.modules.basket.model;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.pcp.management.contracts.SyntheticContract;
import com.dorrovan.mmm.orders.OrdersExecutor;

public class ContractTrade {
	public final BaseAsset baseAsset ;
	/** activation of 'execute()' overlooks the real state of the mrk makers amount structure - assuming the locks (called before) are valid */
	public final SyntheticContract syntheticContract ;
	public final int amountInDelta ;
	
	/**
	 * amountInDelta is passed unchanged to aquireAsset; its sign carries the direction, since
	 * execute always buys.
	 */
	public ContractTrade(BaseAsset baseAsset, int amountInDelta, SyntheticContract sc) {
		this.baseAsset = baseAsset ;
		this.amountInDelta = amountInDelta ;
		this.syntheticContract = sc ;
	}
	
	/** contract buy-sell defines as ALWAYS buy, because the positive is percentage is TO BUY synthetic contract only, and the negative is translated as 'go to 0 from positive percentage', and go to 0 from positive percentage means sell actually position obtained somehow from negative percentage , which also involves buying the contract (at first, the short position)
	 * the assumption is that the trading manager and it's synthetic contracts are currently at the correct chain !!!
	 *  also assumes orders executor is appropriate  */
	public void execute(OrdersExecutor liveOrdersExecutor) {
		// Relies on the trading manager attached to the synthetic contract, so the contract must
		// already belong to the correct chain when this runs.
		syntheticContract.getAssetTradingManager().aquireAsset(liveOrdersExecutor, syntheticContract, amountInDelta) ;
	}
}
