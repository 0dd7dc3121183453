/*
 * Pairs a map of tradables by id with the recordings file position taken when the snapshot was
 * made; the map is returned as stored.
 */
package com.dorrovan.mmm.model.markets.history;

import com.dalrolio.capital.model.entity.Tradable;

import java.util.HashMap;

public class MarketsImage {

	private HashMap<String, Tradable> tradablesMap = new HashMap<String, Tradable>();
	private long filePosition = 0;
	
	public MarketsImage(HashMap<String, Tradable> tradablesMap, long filePosition) {
		this.tradablesMap = tradablesMap;
		this.filePosition = filePosition;
	}
	
	public HashMap<String, Tradable> getTradablesMap() {
		return tradablesMap;
	}

	public long getFilePosition() {
		return filePosition;
	}
}
