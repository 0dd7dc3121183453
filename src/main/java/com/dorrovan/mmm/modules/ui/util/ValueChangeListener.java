package com.dorrovan.mmm.modules.ui.util;

/**
 * Value changed listener
 */
public interface ValueChangeListener<T> {
    /**
     * Receives the new value after a change.
     */
    void valueChanged(T newValue);
}
