package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

import com.dorrovan.mmm.api.binaryfix.data.Sequence;

/**
 * Pooled sequence: in use from creation until clear(), which also empties the sequence for reuse.
 */
public class PoolableSequence implements Poolable {

    public final Sequence sequence;
    /**
     * Starts true, so a new sequence counts as handed out.
     */
    public boolean used = true;

    public PoolableSequence(Sequence sequence) {
        this.sequence = sequence;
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
        sequence.clear();
        used = false;
    }
}
