/*
 * Callback that receives the resource, of type T, after a successful login.
 */
package com.dorrovan.mmm.api.fix.oms;

public interface FixApplicationLoginListener<T> {
	public void loginSucceeded(T fixResource);
}
