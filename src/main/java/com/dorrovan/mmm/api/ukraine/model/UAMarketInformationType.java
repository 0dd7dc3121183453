/*
 * Deprecated enum of market information kinds with int keys 0 to 8; parse matches the constant
 * name exactly, so "1" throws IllegalArgumentException.
 */
package com.dorrovan.mmm.api.ukraine.model;

@Deprecated
public enum 	UAMarketInformationType{
	Instruments(0), Orders(1), OrderFail(2), MarketDepth(3), AllTrades(4), MyTrades(5), Positions(6), Portfolios(7), DataUpdate(8);

	private int key;
	UAMarketInformationType(int key){
		this.key = key;
	}
	
	public int getKey() {
		return key;
	}

	public static UAMarketInformationType parse(String source){
		return UAMarketInformationType.valueOf(source);
	}
}
