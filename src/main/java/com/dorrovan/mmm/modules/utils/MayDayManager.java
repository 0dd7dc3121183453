/*
 * Holds one eagerly created instance and a list of listeners. notifyMayDayListeners calls each
 * listener in registration order, and a listener added twice is called twice.
 */
package com.dorrovan.mmm.modules.utils;

import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

import java.util.ArrayList;
import java.util.List;

public class MayDayManager
{
    private static MayDayManager instance = new MayDayManager();
    
    public static MayDayManager getInstance()
    {
        return instance;
    }   
    
    private MayDayManager()
    {
        
    }      
    
    private final List<ValueChangeListener> maydayActionListeners = new ArrayList<ValueChangeListener>();
    
    public void addMayDayListeners(ValueChangeListener listener)
    {
        maydayActionListeners.add(listener);
    }
    
    public void notifyMayDayListeners()
    {
        for (ValueChangeListener listener: maydayActionListeners)
        {
            // The argument is always null; the call itself is the signal.
            listener.valueChanged(null);
        }
    }
}
