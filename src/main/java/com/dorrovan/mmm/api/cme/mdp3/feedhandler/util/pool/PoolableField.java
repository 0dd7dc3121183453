package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

import com.dorrovan.mmm.api.binaryfix.data.Field;

/**
 * Pooled field: in use from creation until clear(); the pool sets a new value when it hands the
 * field out again.
 */
public class PoolableField implements Poolable {

    public final Field field;
    /**
     * Starts true, so a new field counts as handed out.
     */
    public boolean used = true;

    public PoolableField(Field field) {
        this.field = field;
    }

    @Override
    public boolean isUsed() {
        return used;
    }

    @Override
    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * Only marks the field free; its value stays until the pool sets a new one.
     */
    @Override
    public void clear() {
        used = false;
    }
}
