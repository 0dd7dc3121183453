/*
 * Maps each ICE book update kind to the generic UpdateAction of the same name, held in
 * updateAction.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dorrovan.mmm.api.bookChange.UpdateAction;

public enum ICEUpdateType {
	New(UpdateAction.New), Change(UpdateAction.Change), Delete(UpdateAction.Delete);

	public final UpdateAction updateAction;
	
	private ICEUpdateType(final UpdateAction updateAction) {
	    this.updateAction = updateAction;			
	}
}
