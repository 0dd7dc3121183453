/*
 * Declares one callback for being told that a TCP feed has connected.
 */
package com.dorrovan.mmm.api.ice.feedhandler.listeners;

public interface ICETCPConnectionListener {
	
	void TCPFeedConnected();
	
}
