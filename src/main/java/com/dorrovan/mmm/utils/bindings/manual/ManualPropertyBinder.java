/*
 * Writes a bean property by name through Commons BeanUtils only when the value has changed, logs
 * the change, and then calls an overridable hook so subclasses can act on the applied value.
 * Failures are logged and shown to the user instead of being thrown.
 */
package com.dorrovan.mmm.utils.bindings.manual;

import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * Provides support for a manual change of a property, as an alternative to the Bindings mechanism.
 */
public class ManualPropertyBinder
{
	private static final Logger log = Logger.getLogger(ManualPropertyBinder.class);
	
    /**
     * Shared default instance; its hook does nothing, so it only applies and logs changes.
     */
    public static final ManualPropertyBinder binder = new ManualPropertyBinder();
	
    /**
     * Returns true only when the write and the hook both succeed. Values that match by identity,
     * or by equals in either direction, return false without touching the target.
     */
    @SuppressWarnings("unchecked")
	public final boolean setProperty(Object target, String name, Object newValue, Object oldValue, Class valueClass, String category)
    {
    	//check change in the field to avoid unnecessary update.
    	if (newValue == oldValue || ((newValue != null) && newValue.equals(oldValue)) || ((oldValue != null) && oldValue.equals(newValue)) ) return false;
    	
    	try
    	{
    		PropertyUtils.setProperty(target, name, newValue);
    		log.info("Category: " + category + " name: " + name + " newValue: " + newValue);
    		
    		// Runs after the write, so an exception thrown here leaves the new value set on the
    		// target but still makes the method return false.
    		postSetProperty(target, name, newValue, valueClass, category);

    		return true; 
		}
    	catch (Exception ex)
		{
    		log.error(ex, ex);
    		PlatformUIUtils.reportErrorMsg("Error updating field: " + name);
    		return false;
		}
    }
    
	protected void postSetProperty(Object target, String name, Object newValue, Class valueClass, String category){}
	
}
