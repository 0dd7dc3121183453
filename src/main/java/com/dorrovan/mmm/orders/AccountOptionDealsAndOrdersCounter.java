/*
 * Static, process-wide counters for new, updated and deleted orders and for traded option amounts,
 * plus a ratio derived from them. There is no instance state: every caller shares the same four
 * AtomicLongs, so increments from several threads are never lost. clear and the setters reset or
 * overwrite the counters directly.
 */
package com.dorrovan.mmm.orders;

import java.util.concurrent.atomic.AtomicLong;

/**
 * This counter is used for statistical purpose to calculate the ratio of options deals to orders sent.
 */
public class AccountOptionDealsAndOrdersCounter {
	/**
	 * Each counter is updated atomically on its own, but nothing makes updates across counters
	 * atomic together.
	 */
	private static final AtomicLong newOrdersCount = new AtomicLong();
	private static final AtomicLong updateOrdersCount = new AtomicLong();
	private static final AtomicLong deleteOrdersCount = new AtomicLong();
	private static final AtomicLong dealsInOptionsCount = new AtomicLong();
	
	public static long getNewOrdersCount() {
		return newOrdersCount.get();
	}
	public static void advanceNewOrdersCount() {
		newOrdersCount.incrementAndGet();
	}
	public static void setNewOrdersCount(long newOrdersCount) {
		AccountOptionDealsAndOrdersCounter.newOrdersCount.set(newOrdersCount);
	}
	public static long getUpdateOrdersCount() {
		return updateOrdersCount.get();
	}
	public static void advanceUpdateOrdersCount() {
		AccountOptionDealsAndOrdersCounter.updateOrdersCount.incrementAndGet();
	}
	public static void setUpdateOrdersCount(long updateOrdersCount) {
		AccountOptionDealsAndOrdersCounter.updateOrdersCount.set(updateOrdersCount);
	}
	public static long getDeleteOrdersCount() {
		return deleteOrdersCount.get();
	}
	
	public static void advanceDeleteOrdersCount() {
		AccountOptionDealsAndOrdersCounter.deleteOrdersCount.incrementAndGet();
	}
	
	public static void setDeleteOrdersCount(long deleteOrdersCount) {
		AccountOptionDealsAndOrdersCounter.deleteOrdersCount.set(deleteOrdersCount);
	}
	
	public static long getTotalOrdersCount(){
		// Three separate reads, so under concurrent updates the total may mix values taken at
		// slightly different moments.
		return newOrdersCount.get() + updateOrdersCount.get() + deleteOrdersCount.get();
	}
	
	public static long getDealsInOptionsCount() {
		return dealsInOptionsCount.get();
	}
	/**
	 * Adds the given amount rather than 1, so this counter accumulates traded quantity; a negative
	 * amount lowers it.
	 */
	public static void advanceDealsInOptionsCount(int amount) {
		AccountOptionDealsAndOrdersCounter.dealsInOptionsCount.addAndGet(amount);
	}
	public static void setDealsInOptionsCount(long dealsInOptionsCount) {
		AccountOptionDealsAndOrdersCounter.dealsInOptionsCount.set(dealsInOptionsCount);
	}
	
	/**
	 * Returns total orders divided by the deals count; for example, 120 orders against 40 deals
	 * gives 3.0, and zero deals gives 0 instead of a division by zero.
	 */
	public static float getDealToOrdersRatio(){
		long dealsInOptionsCount = getDealsInOptionsCount();
		return (float)(dealsInOptionsCount > 0 ? (double)getTotalOrdersCount() / dealsInOptionsCount : 0);		
	}
	
	/**
	 * The counters are reset one after another, so a concurrent reader can see some cleared and
	 * some not.
	 */
	public static void clear(){
		newOrdersCount.set(0);
		updateOrdersCount.set(0);
		deleteOrdersCount.set(0);
		dealsInOptionsCount.set(0);
	}
}
