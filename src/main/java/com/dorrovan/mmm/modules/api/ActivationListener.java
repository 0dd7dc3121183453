/*
 * Callback receiving true or false when activation is switched on or off.
 */
package com.dorrovan.mmm.modules.api;

public interface ActivationListener {

	void activationChanged(boolean activate);

}
