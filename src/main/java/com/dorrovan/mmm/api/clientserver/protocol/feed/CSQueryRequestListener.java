/*
 * Callback for incoming request messages; the shared empty instance accepts any message and
 * returns true.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

public interface CSQueryRequestListener {
    
	public static final CSQueryRequestListener empty = new EmptyListener();
	
	public boolean requestReceived(CSMessage msg);
	
	public class EmptyListener implements CSQueryRequestListener {
		@Override
		public boolean requestReceived(CSMessage msg) {
			return true;
		}
	}
	
}
