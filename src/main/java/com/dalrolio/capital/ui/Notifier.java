/*
 * Generic contract for adding and removing listeners of type Listener.
 */
package com.dalrolio.capital.ui;

public interface Notifier<Listener> {
	void addListener(Listener listener);
	void removeListener(Listener listener);
}
