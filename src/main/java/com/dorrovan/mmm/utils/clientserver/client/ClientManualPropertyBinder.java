/*
 * Client-side binder whose hook forwards each applied property change to the server through
 * ClientDispatcher.requestPropertyChange, with the property name used as the path.
 */
package com.dorrovan.mmm.utils.clientserver.client;

import com.dorrovan.mmm.utils.bindings.manual.ManualPropertyBinder;

public class ClientManualPropertyBinder extends ManualPropertyBinder
{
	@SuppressWarnings("unchecked")
	@Override
	public void postSetProperty(Object target, String name, Object newValue, Class valueClass, String category)
	{
		ClientDispatcher.requestPropertyChange(name, newValue, valueClass, category);
	}
}
