package com.fmr.listener;

import com.fmr.dataObject.PingMessage;

/**
 * Stands in for the FMR API's PingListener.
 */
public interface PingListener {

	void pingOccured(PingMessage.CtciPing ctciPing, long nanoTime);
}
