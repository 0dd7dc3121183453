/*
 * A parsed message: the raw body array, the count of bytes read into it, and its key-value pairs.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dalrolio.capital.util.header.Header;

public class IDMessage {
	
	public final byte[] body;
	public final int size;
	public final Header<IDKeyVal> keyvals;
	
	public IDMessage( byte[] body, int size, Header<IDKeyVal> keyvals ){
		this.body = body;
		this.size = size;
		this.keyvals = keyvals;
	}
}
