package com.dalrolio.capital.model.barak;

import com.jgoodies.binding.beans.Model;

public abstract class BarakModelImpl extends Model implements BarakModel {

    /**
     * Transient and false by default, so a deserialized instance fires events like a new one.
     */
    private transient boolean pauseFirePropertyChange;

    public BarakModelImpl() {
    }

    /**
     * Events are dropped, not queued, while paused.
     */
    public void interceptorFirePropertyChange(String getterName, Object oldValue, Object newValue) {
        if(!pauseFirePropertyChange) {
            firePropertyChange(getterName, oldValue,newValue);
        }
    }

    public void pauseFirePropertyChange() {
        this.pauseFirePropertyChange = true;
    }

    public void continueFirePropertyChange() {
        this.pauseFirePropertyChange = false;
    }

}
