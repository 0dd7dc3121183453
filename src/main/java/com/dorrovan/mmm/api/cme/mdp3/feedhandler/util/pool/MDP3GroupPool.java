/*
 * Hands out reusable Group, Sequence and Field objects, each kept in a per-key list inside its own
 * MDP3PoolCollection, with Groups and Sequences keyed by int and Fields by FieldSchema. A request
 * scans the key's list for the first entry whose used flag is false and returns it; otherwise it
 * builds a new object and appends its wrapper, so a list only grows. The pool never sets used back
 * to false itself, so entries become reusable only through clear(), which calls clear() on every
 * pooled wrapper.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.parsers.SBEBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.FieldParserIfc;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.MessageSchema;

import java.util.ArrayList;

public class MDP3GroupPool {

    /**
     * Each pool starts with 100 key slots and doubles its slot array when they run out.
     */
    private MDP3PoolCollection<Integer, PoolableGroup> groupPool = new MDP3PoolCollection<>(100);
    private MDP3PoolCollection<Integer, PoolableSequence> seqPool = new MDP3PoolCollection<>(100);
    private MDP3PoolCollection<FieldSchema, PoolableField> fieldPool = new MDP3PoolCollection<>(100);

    public Group getGroup(int key) {
        // On a key's first request get() reserves a slot index and returns null; the put() below
        // then stores the new list at that same index.
        ArrayList<PoolableGroup> poolableGroups = groupPool.get(key);
        if (poolableGroups != null) {
            int size = poolableGroups.size();
            for (int i = 0; i < size; i++) {
                PoolableGroup poolableGroup = poolableGroups.get(i);
                if (!poolableGroup.used) {
                    poolableGroup.used = true;
                    return poolableGroup.group;
                }
            }
        } else {
            poolableGroups = new ArrayList<>();
            groupPool.put(key, poolableGroups);
        }

        Group group = new Group(key);
        PoolableGroup poolableGroup = new PoolableGroup(group);
        poolableGroups.add(poolableGroup);
        return group;
    }

    /**
     * A Field carries decoded data, unlike a Group or Sequence. A reused Field is overwritten with
     * the value the parser decodes from the decoder's buffer, and a new one is built from that
     * buffer by the parser. The parser is fetched first because both paths need it. Lists are
     * keyed by the FieldSchema object, so lookups rely on its equals and hashCode.
     */
    public Field getField(SBEBinaryFixMessageDecoder decoder, MessageSchema messageSchema, FieldSchema fieldSchema,
                          int length) {

        FieldParserIfc parser = decoder.getFieldParser(messageSchema, fieldSchema, length);
        ArrayList<PoolableField> poolableFields = fieldPool.get(fieldSchema);
        if (poolableFields != null) {
            int size = poolableFields.size();
            for (int i = 0; i < size; i++) {
                PoolableField poolableField = poolableFields.get(i);
                if (!poolableField.used) {
                    Object newVal = parser.decodeGen(decoder.getBuffer(), length, fieldSchema);
                    poolableField.field.setValue(newVal);
                    poolableField.used = true;
                    return poolableField.field;
                }
            }
        } else {
            poolableFields = new ArrayList<>();
            fieldPool.put(fieldSchema, poolableFields);
        }

        Field field = parser.createField(decoder.getBuffer(), length, fieldSchema);
        PoolableField poolableField = new PoolableField(field);
        poolableFields.add(poolableField);
        return field;
    }

    public Sequence getSequence(int key) {
        ArrayList<PoolableSequence> poolableSequences = seqPool.get(key);
        if (poolableSequences != null) {
            int size = poolableSequences.size();
            for (int i = 0; i < size; i++) {
                PoolableSequence poolableSeq = poolableSequences.get(i);
                if (!poolableSeq.used) {
                    poolableSeq.used = true;
                    return poolableSeq.sequence;
                }
            }
        } else {
            poolableSequences = new ArrayList<>();
            seqPool.put(key, poolableSequences);
        }

        Sequence seq = new Sequence(key);
        PoolableSequence poolableSequence = new PoolableSequence(seq);
        poolableSequences.add(poolableSequence);
        return seq;
    }

    /**
     * Resets all three pools in place: lists and key slots stay allocated, and only each element's
     * clear() is invoked.
     */
    public void clear() {
        groupPool.clearAll();
        seqPool.clearAll();
        fieldPool.clearAll();
    }
}
