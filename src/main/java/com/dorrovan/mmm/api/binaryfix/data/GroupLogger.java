/*
 * Renders messages as readable text using the dictionary's names. logMessage only swaps the
 * numeric key for the message schema name, falling back to plain toString when no schema is known.
 * logGroupOrMessage instead walks a schema's field list in order, sending nested groups back to
 * itself, sequences to logSequence, composites to printComposite and plain fields to printField,
 * where enum labels and the NoVal marker for null sentinels appear.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import com.dorrovan.mmm.api.binaryfix.schema.AbstractFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.GroupFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.MessageSchema;
import com.dorrovan.mmm.api.binaryfix.schema.SequenceFieldSchema;

import java.util.List;
import java.util.Map;

/**
 * Utility methods for logging messages to human readable Strings
 */
public class GroupLogger {
    public static String logMessage(Group message, Dictionary d) {
        MessageSchema messageSchema = d.getMessageSchema(message.getKey());
        if (null == messageSchema)
            return message.toString();

        StringBuilder buf = new StringBuilder();
        buf.append(messageSchema.name).append("={");
        // The body still comes from Group.toString, so fields inside show numeric keys, not names.
        message.toString(buf);
        buf.append("}");
        return buf.toString();
    }

    /**
     * Output follows schema order rather than map order, and schema entries absent from the group
     * are skipped with no separator. group must be a Group whenever the schema lists plain fields,
     * because of the cast below.
     */
    protected static void logGroupOrMessage(StringBuilder buf, String name, List<AbstractFieldSchema> fieldSchemasList, AbstractGroup group, Dictionary d) {
        buf.append(name).append("={");

        boolean first = true;
        for (AbstractFieldSchema fieldSchema : fieldSchemasList) {
            if (fieldSchema.isGroup()) {
                AbstractGroup grp = group.getGrp(fieldSchema.key);
                if (null != grp) {
                    if (!first)
                        buf.append(", ");
                    else
                        first = false;
                    String fieldName = d.getFieldName(fieldSchema.key);
                    logGroupOrMessage(buf, fieldName, ((GroupFieldSchema) fieldSchema).fieldSchemasList, grp, d);
                }
            } else if (fieldSchema.isSequence()) {
                AbstractGroup grp = group.getGrp(fieldSchema.key);
                if (null != grp) {
                    if (!first)
                        buf.append(", ");
                    else
                        first = false;
                    logSequence(buf, (SequenceFieldSchema)fieldSchema, (Sequence)grp, d);
                }
            } else if (fieldSchema.isComposite()) {
                AbstractGroup grp = group.getGrp(fieldSchema.key);
                if (null != grp) {
                    if (!first)
                        buf.append(", ");
                    else
                        first = false;
                    printComposite(buf, (FieldSchema) fieldSchema, grp, d);
                }
            } else {
                Field field = ((Group)group).get(fieldSchema.key);
                if (null != field) {
                    if (!first)
                        buf.append(", ");
                    else
                        first = false;
                    String fieldName = d.getFieldName(fieldSchema.key);
                    printField(buf, fieldName, (FieldSchema)fieldSchema, field, d);
                }
            }
        }

        buf.append("}");
    }

    protected static void logSequence(StringBuilder buf, SequenceFieldSchema sequenceSchema, Sequence sequence, Dictionary d) {
        String seqName = d.getFieldName(sequenceSchema.key);
        buf.append(seqName).append("=[");
        boolean first = true;
        // Elements print in index order, each against the sequence schema's element field list,
        // named from the element's own key.
        for (int i = 0; i != sequence.getNumOfElems(); i++) {
            AbstractGroup sequenceField = sequence.getGrp(i);
            if (!first)
                buf.append(", ");
            else
                first = false;

            String fieldName = d.getFieldName(sequenceField.key);
            logGroupOrMessage(buf, fieldName, sequenceSchema.elementSchema.fieldSchemasList, sequenceField, d);
        }
        buf.append("]");
    }

    private static void printComposite(StringBuilder buf, FieldSchema compositeFieldSchema, AbstractGroup group, Dictionary d) {
        String compositeName = d.getFieldName(compositeFieldSchema.key);
        buf.append(compositeName).append("={");
        boolean first = true;
        // Sub-field names come from the composite schema itself rather than the dictionary, and
        // missing sub-fields are skipped.
        for (FieldSchema fieldSchema : compositeFieldSchema.compositeTypes) {
            String fieldName = fieldSchema.name;
            Field field = ((Group)group).get(fieldSchema.key);
            if (null != field) {
                if (!first)
                    buf.append(", ");
                else
                    first = false;
                printField(buf,fieldName,fieldSchema,field,d);
            }
        }
        buf.append("}");
    }

    private static void printField(StringBuilder buf, String fieldName, FieldSchema fieldSchema, Field field, Dictionary d) {
        // An enum label wins over the sentinel check, so an enumerated value equal to the sentinel
        // still shows its label; otherwise Field.toString(String) formats the value.
        String enumeration = getEnum(field, d);
        if (null != enumeration)
            buf.append(fieldName).append("=").append(enumeration);
        else if(FieldFactory.isDefaultValue(fieldSchema, field))
            buf.append(fieldName).append("=NoVal");
        else
            buf.append(field.toString(fieldName));
    }

    private static String getEnum(Field field, Dictionary d) {
        Map<Object, String> enumeration = d.getEnumeration(field.key);
        if (null == enumeration)
            return null;
        Object value = field.getValue();
        if (null == value)
            return null;
        // Numbers are converted to Integer so a Byte 3 or Short 3 matches an Integer key 3, since
        // boxed values of different classes never compare equal.
        Object val = value instanceof Number ? ((Number) value).intValue() : value;
        return enumeration.get(val);
    }

}
