/*
 * Immutable summary of an option's recent trades: the traded amount, the amount-weighted average
 * price, the accumulated absolute delta, and the delta quota used to scale it.
 */
package com.dorrovan.mmm.modules.utils.ticker;

public class OptionLastTicks {
	
	private int amount;
	private float averagePrice;
	private float delta;
	private float deltaQuota;
	
	public OptionLastTicks(int amount, float averagePrice, float delta, float deltaQuota) {
		this.amount = amount;
		this.averagePrice = averagePrice;
		this.delta = delta;
		this.deltaQuota = deltaQuota;
	}
	
	public int getAmount() {
		return amount;
	}
	public float getAveragePrice() {
		return averagePrice;
	}
	public float getDelta() {
		return delta;
	}
	public float getDeltaQuota() {
		return deltaQuota;
	}
	
	/**
	 * Float division, so a zero quota yields Infinity or NaN instead of throwing; for example,
	 * delta 30 with quota 100 gives 0.3.
	 */
	public float getQuotaFraction() {
		return delta / deltaQuota;
	}
}
