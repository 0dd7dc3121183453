package com.dalrolio.capital.model.barak;

import com.jgoodies.binding.beans.Model;

public abstract class BarakModelImpl extends Model implements BarakModel {

    /**
     * Transient, so a deserialized instance starts with this as false, not true.
     */
    private transient boolean firePropertyChange = true;

    public BarakModelImpl() {
    }

    /**
     * Events are dropped, not queued, while paused.
     */
    public void interceptorFirePropertyChange(String getterName, Object oldValue, Object newValue) {
        if(firePropertyChange) {
            firePropertyChange(getterName, oldValue,newValue);
        }
    }

    public void pauseFirePropertyChange() {
        this.firePropertyChange = false;
    }

    public void continueFirePropertyChange() {
        this.firePropertyChange = true;
    }

}
