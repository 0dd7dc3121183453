package com.dorrovan.mmm.api.gen.oms.listeners;

/**
 * used for update position is loaded in the OMS.
 *
 */
public interface PositionLoadedListener {
	/**
	 * Called once loading of positions in the OMS is done.
	 */
	void positionLoaded();
}
