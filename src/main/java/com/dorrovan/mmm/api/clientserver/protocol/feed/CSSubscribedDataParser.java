/*
 * Receives messages that are not query replies; the empty instance ignores them.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

public interface CSSubscribedDataParser {
	
	public final static CSSubscribedDataParser empty = new CSSubscribedDataParser(){
		@Override
		public void parse(CSMessage msg) {
		}
	};
	
    public void parse(CSMessage msg);
}
