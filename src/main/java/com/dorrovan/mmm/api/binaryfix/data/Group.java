/*
 * Nested group holding fields and subgroups in two hash maps keyed by field number, plus a running
 * byte length. add and addGrp replace any entry with the same key and move length by the
 * difference, while addNullValueLength counts bytes with nothing stored, so length can exceed the
 * stored entries' total. Map order is unspecified, so toString order is too.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Representation of a FIX Group
 */
public class Group extends AbstractGroup {

    protected Map<Integer, Field> fields = new HashMap<>();
    protected Map<Integer,AbstractGroup> groups = new HashMap<>();
    protected int length = 0;

    public Group(int key) { super(key); }

    public boolean isGroup() {
        return true;
    }

    public boolean isSequence() {
        return false;
    }

    public Field add(Field newField) {
        // Example: replacing a 4-byte field with an 8-byte one under the same key takes length
        // from 4 to 8, not 12.
        Field removed = fields.put(newField.key, newField);
        if (null != removed)
            length -= removed.getLength();
        length += newField.getLength();
        return removed;
    }

    public void addNullValueLength(Field newField) {
        length += newField.getLength();
    }

    public Field get(int key) {
        return fields.get(key);
    }

    /**
     * Like add, a replaced group's length is subtracted first.
     */
    public void addGrp(AbstractGroup newGroup) {
        AbstractGroup removed = groups.put(newGroup.key, newGroup);
        if (null != removed)
            length -= removed.getLength();
        length += newGroup.getLength();
    }

    public AbstractGroup getGrp(int keyOrIndex) {
        return groups.get(keyOrIndex);
    }

    public void clear() {
        // super.clear() resets the inherited quickfix Message state; the local maps and length are
        // reset separately.
        super.clear();
        fields.clear();
        groups.clear();
        length = 0;
    }

    public int getLength() {
        return length;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder(key + "={");
        toString(buf);
        buf.append("}");
        return buf.toString();
    }

    public void toString(StringBuilder buf) {
        boolean first = true;
        // Fields are joined with a bare comma, groups with comma and space.
        for (Field field : fields.values()) {
            if (!first)
                buf.append(",");
            else
                first = false;
            buf.append(field.toString());
        }

        for (AbstractGroup group : groups.values()) {
            if (!first)
                buf.append(", ");
            else
                first = false;

            buf.append(group.toString());
        }
    }

    public Group copy() {
        Group newGroup = new Group(key);
        for (Integer key: fields.keySet()) {
            Field field = get(key);
            if (field != null)
                newGroup.add(field.copy());
        }
        for (Integer key: groups.keySet()) {
            AbstractGroup group = getGrp(key);
            if (group != null)
                newGroup.addGrp(group.copy());
        }
        // add and addGrp already summed the copies, but that total misses bytes counted by
        // addNullValueLength, so the source total is copied over.
        newGroup.length = length;
        return newGroup;
    }
}
