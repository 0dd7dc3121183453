package com.fmr.listener;

/**
 * Stands in for the FMR API's MarketDataListener.
 */
public interface MarketDataListener {

	void marketDataReceived(int ackNumber, byte[] data, long nanoTime);
}
