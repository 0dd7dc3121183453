package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

import com.dorrovan.mmm.api.binaryfix.data.Group;

/**
 * Pooled group: in use from creation until clear(), which also empties the group for reuse.
 */
public class PoolableGroup implements Poolable {

    public final Group group;
    /**
     * Starts true, so a new group counts as handed out.
     */
    public boolean used = true;

    public PoolableGroup(Group group) {
        this.group = group;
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
     * Emptied before it is marked free, so reuse starts with nothing from the last use.
     */
    @Override
    public void clear() {
        group.clear();
        used = false;
    }
}
