/*
 * Takes the node after the header of a shared pending-task list and unlinks it before running, so
 * it runs once. Returns the task's result, or null when the list holds no task.
 */
package com.dorrovan.mmm.utils.ui;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;

import java.util.concurrent.Callable;

public class PerformTopTask implements Callable<Object> {
	private final Header<Callable> tasksPending;
	
	public PerformTopTask(Header<Callable> tasksPending) {
		this.tasksPending = tasksPending;
	}

	@Override
	public Object call() throws Exception {
		Node<Callable> topTask = tasksPending.next();
		if(topTask.isNotHeader()) {
			topTask.remove();
			return topTask.value.call();
		}
		return null;
	}
}
