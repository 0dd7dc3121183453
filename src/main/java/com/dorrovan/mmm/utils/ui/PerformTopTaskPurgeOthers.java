/*
 * Takes the node after the header of a shared pending-task list and clears the whole list. Then it
 * runs only that task and returns its result, or null when the list was empty; every other pending
 * task is dropped unrun.
 */
package com.dorrovan.mmm.utils.ui;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;

import java.util.concurrent.Callable;

public class PerformTopTaskPurgeOthers implements Callable<Object> {
	private final Header<Callable> tasksPending;
	
	public PerformTopTaskPurgeOthers(Header<Callable> tasksPending) {
		this.tasksPending = tasksPending;
	}

	@Override
	public Object call() throws Exception {
		Node<Callable> topTask = tasksPending.next();
		tasksPending.clear();
		if(topTask.isNotHeader()) {
			return topTask.value.call();
		}
		return null;
	}
}
