/*
 * Per-order simulated fill state: open amount, filled amount, average price, deleted flag.
 */
package com.dorrovan.mmm.api.simlight.light;

public class OrderSimLightExt
{
	public volatile int amount;
	public volatile int fillAmount;
	public volatile float averageFillPrice;
	public volatile boolean deleted;
	
	public OrderSimLightExt(int amount)
	{
		this.amount = amount;		
	}
}
