package com.dorrovan.mmm.utils.bindings;

import java.beans.PropertyChangeListener;

/**
 * Base class for model classes that should support listening to their changes.
 */
public class ListenableBean {

    /**
     * Add listener for model changes.
     */
    public void addListener(final PropertyChangeListener listener) {
        // Listeners are held by the BeanChangeSupport singleton, not by this object.
        BeanChangeSupport.getInstance().addListener(this, listener);
    }

    /**
     * Remove listener for model changes.
     */
    public void removeListener(final PropertyChangeListener listener) {
        BeanChangeSupport.getInstance().removeListener(this, listener);
    }
}
