/*
 * Extends the custom stock-ID group so that each added ID also carries its index-weights row.
 * addStock registers the ID with the parent and stores the row, and getStockWeightsRowModel looks
 * the row up by that ID.
 */
package com.dorrovan.mmm.modules.basket.balance.indexchange;

import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class NewStocksInIndexCustomGroup extends CustomStocksIdGroup {
	
	private final Map<String, IndexWeightsRowModel> stocksWeights = new HashMap<>() ;
	
	public NewStocksInIndexCustomGroup() {
		super() ;
	}
	
	public void addStock(String stockID, IndexWeightsRowModel indexWeightsRowModel) {
		addStockID(stockID) ;
		
		// For a repeated ID, the map keeps only the latest row.
		stocksWeights.put(stockID, indexWeightsRowModel) ;
	}
	
	/**
	 * Returns null for any ID never passed to addStock.
	 */
	public IndexWeightsRowModel getStockWeightsRowModel(String stockID) {
		return stocksWeights.get(stockID) ;
	}

}
