/*
 * Keeps an in-memory map of dividends per stock, loaded from the database when the single instance
 * is built and again on each load call. Callers edit the live lists that the getters return, and
 * they queue removals in the matching deleted list. Saving for an index or for the whole market
 * gathers those lists for the relevant stocks, upserts the kept ones and then deletes the queued
 * ones.
 */
package com.dorrovan.mmm.model.dividend;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.markets.StockMarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockDividendProperties {
	private Map<String, List<StockDividendModel>> dividends;
	private Map<String, List<StockDividendModel>> deletedDividends;
	private static StockDividendProperties instance;


	private final StockMarket stockMarket;

	/**
	 * The market argument is used only on the first call, and later calls return the existing
	 * instance unchanged.
	 */
	public static StockDividendProperties getInstance(StockMarket stockMarket) {
		if (instance == null) {
			instance = new StockDividendProperties(stockMarket);
			return instance;
		}
		return instance;
	}

	private StockDividendProperties(StockMarket stockMarket) {
		this.stockMarket = stockMarket;
		load();
	}

	/**
	 * Replaces both maps, so unsaved edits and queued deletions are dropped.
	 */
	public void load() {
		dividends = StockDividendDBUtils.loadAllDividends(stockMarket);
		deletedDividends = new HashMap<>();
	}

	public void saveForIndex(Index index) {
		List<StockDividendModel> allDividends = new ArrayList<>();
		for (Stock stock : index.getTradables()) {
			// Lists are looked up by stock.getId(), so only entries stored under that key are
			// saved.
			List<StockDividendModel> modelList = dividends.get(stock.getId());
			if (modelList != null) {

				allDividends.addAll(modelList);
			}
		}
		// The save is skipped when there is nothing to write. Upserts run before deletes, so a
		// model in both lists ends up deleted.
		if (allDividends.size() > 0) {
			StockDividendDBUtils.saveAllDividends(allDividends);
		}

		List<StockDividendModel> allDeletedDividends = new ArrayList<>();
		for (Stock stock : index.getTradables()) {
			List<StockDividendModel> modelList = deletedDividends.get(stock.getId());
			if (modelList != null) {

				allDeletedDividends.addAll(modelList);
			}
		}
		if (allDeletedDividends.size() > 0) {
			StockDividendDBUtils.deleteDividends(allDeletedDividends);
		}
	}

	public void saveForETF() {
		List<StockDividendModel> allDividends = new ArrayList<>();

		for (Stock stock : stockMarket.getAllTradables()) {
			List<StockDividendModel> modelList = dividends.get(stock.getId());
			if (modelList != null) {

				allDividends.addAll(modelList);
			}
		}
		if (allDividends.size() > 0) {
			StockDividendDBUtils.saveAllDividends(allDividends);
		}

		List<StockDividendModel> allDeletedDividends = new ArrayList<>();
		for (Stock stock : stockMarket.getAllTradables()) {
			List<StockDividendModel> modelList = deletedDividends.get(stock.getId());
			if (modelList != null) {

				allDeletedDividends.addAll(modelList);
			}
		}
		if (allDeletedDividends.size() > 0) {
			StockDividendDBUtils.deleteDividends(allDeletedDividends);
		}
	}


	/**
	 * On a miss an empty list is stored and returned, so whatever the caller adds to it becomes
	 * part of the cache and is saved later.
	 */
	public List<StockDividendModel> getDividendsForStock(String stockId) {
		List<StockDividendModel> stockDividendModels = dividends.get(stockId);
		if (stockDividendModels == null) {
			stockDividendModels = new ArrayList<>();
			dividends.put(stockId, stockDividendModels);
		}
		return stockDividendModels;
	}

	/**
	 * Works the same way for the queue of pending deletions.
	 */
	public List<StockDividendModel> getDeletedDividendsForStock(String stockId) {
		List<StockDividendModel> stockDeletedDividendModels = deletedDividends.get(stockId);
		if (stockDeletedDividendModels == null) {
			stockDeletedDividendModels = new ArrayList<>();
			deletedDividends.put(stockId, stockDeletedDividendModels);
		}
		return stockDeletedDividendModels;
	}

	/**
	 * The returned map shares the live lists and leaves out stocks that have no entry.
	 */
	public Map<String, List<StockDividendModel>> getDividendsForIndex(Index index) {

		Map<String, List<StockDividendModel>> indexMap = new HashMap<>();
		for (Stock stock : index.getTradables()) {
			List<StockDividendModel> stockDividendModels = dividends.get(stock.getId());
			if (stockDividendModels != null) {
				indexMap.put(stock.getId(), stockDividendModels);
			}
		}
		return indexMap;
	}


	/**
	 * Works like getDividendsForIndex, but covers every tradable in the market.
	 */
	public Map<String, List<StockDividendModel>> getDividendsForETFs() {

		Map<String, List<StockDividendModel>> indexMap = new HashMap<>();
		for (Stock stock : stockMarket.getAllTradables()) {
			List<StockDividendModel> stockDividendModels = dividends.get(stock.getId());
			if (stockDividendModels != null) {
				indexMap.put(stock.getId(), stockDividendModels);
			}
		}
		return indexMap;
	}




}
