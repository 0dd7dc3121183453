/*
 * A single-method callback to run when something closes.
 */
package com.dorrovan.mmm.utils.ui;

public interface OnCloseListener {
	public void onClose();
}
