/*
 * Ordered list of group elements under one key, with length kept as the sum of element lengths;
 * elements are reached by position, not by key.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import java.util.LinkedList;
import java.util.List;

/**
 * Representation of a FIX Sequence
 */
public class Sequence extends AbstractGroup {

    protected int length = 0;
    protected final List<AbstractGroup> elements = new LinkedList<>();

    public Sequence(int key) {
        super(key);
    }

    public int getLength() {
        return length;
    }

    public int getNumOfElems() {
        return elements.size();
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isSequence() {
        return true;
    }

    public void addGrp(AbstractGroup elem) {
        // Unlike Group, addGrp only appends and never replaces, so length only grows until clear.
        length += elem.getLength();
        elements.add(elem);
    }

    public AbstractGroup getGrp(int keyOrIndex) {
        // keyOrIndex is a zero-based position; anything outside 0..size-1 throws from
        // LinkedList.get.
        return elements.get(keyOrIndex);
    }

    public Sequence copy() {
        Sequence newSeq = new Sequence(key);
        for (AbstractGroup group : elements) {
            newSeq.addGrp(group.copy());
        }
        // Replaces the total summed from the copies with the source total.
        newSeq.length = length;
        return newSeq;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder(key + "=[");
        boolean first = true;
        int i = 0;
        for (AbstractGroup group : elements) {
            if (!first)
                buf.append(", ");
            else
                first = false;

            // Each element is prefixed by its position, e.g. 7=[0=..., 1=...].
            buf.append(i++);
            buf.append("=");
            buf.append(group.toString());
        }
        buf.append("]");
        return buf.toString();
    }

    public void clear() {
        super.clear();
        elements.clear();
        length = 0;
    }
}
