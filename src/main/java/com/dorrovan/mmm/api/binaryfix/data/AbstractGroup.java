/*
 * Base for the keyed containers Group and Sequence, built on quickfix Message; callers check
 * isGroup or isSequence before casting, and getGrp reads a key or an index depending on the
 * subclass.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import quickfix.Message;

/**
 * Super class of Group and Sequence
 */
public abstract class AbstractGroup extends Message {
    protected final int key;

    protected AbstractGroup(int key) { this.key = key; }

    abstract public boolean isGroup();
    abstract public boolean isSequence();

    public int getKey() {
        return key;
    }

    abstract public int getLength();

    abstract public void addGrp(AbstractGroup grp);
    abstract public AbstractGroup getGrp(int keyOrIndex);

    abstract public AbstractGroup copy();
}
