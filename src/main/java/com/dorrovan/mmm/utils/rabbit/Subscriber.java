/*
 * Callback that receives each message of type T delivered by a channel.
 */
package com.dorrovan.mmm.utils.rabbit;

public interface Subscriber<T> {
	void onMessage(T msg);
}
