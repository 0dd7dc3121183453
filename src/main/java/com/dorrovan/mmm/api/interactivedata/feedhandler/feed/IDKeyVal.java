/*
 * One parsed field: the numeric key, its IDToken translation and the text value; toString gives,
 * for example, 5=AB.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;

public class IDKeyVal {
	
	public final int token;
	public final IDToken safeToken;
	public String value;
	
	public IDKeyVal(int token, String value){
		this.token = token;
		safeToken = IDToken.translate(token);
		this.value = value;
	}

	@Override
	public String toString() {
		return token + "=" + value;
	}
	
}
