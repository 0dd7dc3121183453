/*
 * Keeps bid and ask sides as priority queues of (price, size) pairs, plus one map per side from a
 * string key to such a pair. Callers fill and read all four through the getters, because the class
 * itself never adds or removes entries. Ordering uses only the price: the bid queue's head is its
 * lowest price, and the ask queue's head is its highest.
 */
package com.dorrovan.mmm.api.fix.feedhandler.parsers;

import com.dalrolio.capital.util.Pair;

import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;

public class CFXOrderBook {
	
	ComparatorBid comparatorBid = new ComparatorBid();
	ComparatorAsk comparatorAsk = new ComparatorAsk();
	
	private HashMap<String, Pair<Double,Integer>> matchIdQuotePriceBid;
	private HashMap<String, Pair<Double,Integer>> matchIdQuotePriceAsk;
	private PriorityQueue<Pair<Double,Integer>> bidLayer;
	/**
	 * Initialised at its declaration rather than in the constructor. This works only because
	 * comparatorAsk is declared above, so it is already set when this initializer runs.
	 */
	private PriorityQueue<Pair<Double,Integer>> askLayer = new PriorityQueue<Pair<Double,Integer>>(1,comparatorAsk);

	public CFXOrderBook(){
		bidLayer = new PriorityQueue<Pair<Double,Integer>>(1,comparatorBid);
		matchIdQuotePriceBid = new HashMap<String, Pair<Double,Integer>>();
		matchIdQuotePriceAsk = new HashMap<String, Pair<Double,Integer>>();
	}

	/**
	 * @return the matchIdQuotePriceBid
	 */
	public HashMap<String, Pair<Double,Integer>> getMatchIdQuotePriceBid() {
		return matchIdQuotePriceBid;
	}

	/**
	 * @return the matchIdQuotePriceAsk
	 */
	public HashMap<String, Pair<Double,Integer>> getMatchIdQuotePriceAsk() {
		return matchIdQuotePriceAsk;
	}

	/**
	 * @return the bidLayer
	 */
	public PriorityQueue<Pair<Double,Integer>> getBidLayer() {
		return bidLayer;
	}

	/**
	 * @return the askLayer
	 */
	public PriorityQueue<Pair<Double,Integer>> getAskLayer() {
		return askLayer;
	}
	
	private class ComparatorBid implements Comparator<Pair<Double,Integer>>{
		@Override
		public int compare(Pair o1, Pair o2) {
			// Only the Double price is compared and the Integer size is ignored. Two entries at
			// the same price compare equal whatever their sizes, and their queue order is then
			// unspecified.
			return ((Double)o1.getFirst()).compareTo(((Double)o2.getFirst()));
		}
		
	}
	private class ComparatorAsk implements Comparator<Pair<Double,Integer>>{
		@Override
		public int compare(Pair o1, Pair o2) {
			// Negating the result reverses the order. For 1.10 against 1.20, compareTo gives -1,
			// which becomes 1, so 1.20 comes first. Double.compareTo returns only -1, 0 or 1, so
			// negating it cannot overflow.
			return ((Double)o1.getFirst()).compareTo(((Double)o2.getFirst()))*-1;
		}
		
	}

}
