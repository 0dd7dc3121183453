/*
 * Turns an update-action code from 0 to 5 into a constant paired with the book-change UpdateAction
 * it stands for, using an array indexed by the code.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums;

import com.dorrovan.mmm.api.bookChange.UpdateAction;

public enum EMDIUpdateAction {
	
	New				(0, UpdateAction.New),
	Change			(1, UpdateAction.Change),
	Delete			(2, UpdateAction.Delete),
	DeleteThru		(3, UpdateAction.DeleteUntil),
	DeleteFrom		(4, UpdateAction.DeleteFrom),
	Overlay			(5, UpdateAction.Overlay);
	
	/**
	 * Sized 6 so that codes 0 to 5 fit; a constant with code 6 or more would throw while the class
	 * initializes.
	 */
	private static final EMDIUpdateAction[] mappings = new EMDIUpdateAction[6];

	static {
		for (int i = 0; i < mappings.length; i++) mappings[i] = null;
		for (EMDIUpdateAction month : values())
			mappings[month.myChar] = month;
	}

	public final int myChar;
	public final UpdateAction updateAction;
	
	/**
	 * Codes outside 0 to 5 raise an index exception, which is caught, so they give null.
	 */
	public static EMDIUpdateAction translate(int actionType) {
		try {
			return mappings[actionType];
		} catch (Exception ex) {
			return null;
		}
	}

	EMDIUpdateAction(final int myChar, final UpdateAction updateAction) {
		this.myChar = myChar;
		this.updateAction = updateAction;
	}
	
}
