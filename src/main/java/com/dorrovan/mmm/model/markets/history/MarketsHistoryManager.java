/*
 * Keeps up to 20 snapshots of every tradable in the master registry together with the recordings
 * file position, so a replay can step back. init must run first, because saving and rewinding both
 * use the registry and position holder it stores. savePointIfNeeded copies all tradables once
 * market time has moved past the rewind interval since the last copy. rewind takes the newest
 * snapshot, restores each tradable from it and moves the file pointer back.
 */
package com.dorrovan.mmm.model.markets.history;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.util.FixedSizeQueue;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Iterator;

public class MarketsHistoryManager {

	/**
	 * Capacity of 20 snapshots.
	 */
	private FixedSizeQueue<MarketsImage> copiesOfTradablesQueue = new FixedSizeQueue<MarketsImage>(20);

	TradableRegistry<Tradable> masterOfTradables;
	RecordingsFilePositionHolder filePositionHolder;
	
	/**
	 * Starts at 0, so the first save happens as soon as market time exceeds the rewind interval.
	 */
	private long lastCopyTime = 0;
	
	public void init(TradableRegistry<Tradable> masterOfTradables, RecordingsFilePositionHolder filePositionHolder) {
		this.masterOfTradables = masterOfTradables;
		this.filePositionHolder = filePositionHolder;
	}
	
	public void rewind() {
		// Removes the newest snapshot, so repeated rewinds step further back.
		MarketsImage previousTradablesMap = removeLast();
		HashMap<String, Tradable> tradablesMap = previousTradablesMap.getTradablesMap();
		long fileLocation = previousTradablesMap.getFilePosition();
		
		Iterator<Tradable> tradableIterator = masterOfTradables.getAll(); 
		while (tradableIterator.hasNext()) {
			Tradable tradable = tradableIterator.next();
			// A tradable registered after the snapshot has no map entry, so set receives null.
			tradable.set(tradablesMap.get(tradable.getId()));
		}
		
		filePositionHolder.setFilePointer(fileLocation);
	}

	
	public long getLastCopyTime() {
		return lastCopyTime;
	}

	public void setLastCopyTime(long currentCopyTime) {
		this.lastCopyTime = currentCopyTime;
	}

	public int getQsize() {
		return this.copiesOfTradablesQueue.size();
	}
	
	public MarketsImage removeLast() {
		int index = getQsize() - 1;
		return remove(index);
	}
	
	public MarketsImage remove(int index) {
		return copiesOfTradablesQueue.remove(index);
	}

	public void savePointIfNeeded() {
		long marketTime = MarketTimeManager.instance.getMarketTime();
		// Example: with a rewind interval of 1000 and a last copy at 5000, a change at 6001 saves
		// and sets lastCopyTime to 6001, while a change at 6000 does not.
		if ((marketTime - getLastCopyTime()) > GlobalProperties.getInstance().getRewindInterval()) {
			savePoint();
			setLastCopyTime(marketTime);
		}		
	}

	private void savePoint() {
		HashMap<String, Tradable> tradablesMap = new HashMap<String, Tradable>();
		Iterator<Tradable> tradableIterator = masterOfTradables.getAll(); 
		while (tradableIterator.hasNext()) {
			Tradable tradable = tradableIterator.next();
			// Stores each tradable's getNewCopy result under its id, together with the file
			// pointer read just after the loop.
			tradablesMap.put(tradable.getId(), tradable.getNewCopy());
		}
		MarketsImage marketsImage = new MarketsImage(tradablesMap, filePositionHolder.getFilePointer());
		copiesOfTradablesQueue.add(marketsImage);
	}

}
