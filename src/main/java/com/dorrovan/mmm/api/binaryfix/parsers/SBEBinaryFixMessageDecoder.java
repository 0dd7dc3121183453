/*
 * Decodes SBE message bodies from a single 64 KB buffer that callers fill through getBuffer, using
 * an SBEDictionary looked up by template id. Both decode overloads check the byte count against
 * the header, fetch the message schema, store the header's block length on it, reset the object
 * pool and then walk the schema's field list through decodeRecursive. That method recurses into
 * groups, repeating sequences and composites, and reads leaf fields at the buffer's current
 * position. Leaf fields come from the pool, which receives this decoder; getFieldParser maps a
 * field type and byte length to one of the shared parsers. Any failed step makes decode return
 * null.
 */
package com.dorrovan.mmm.api.binaryfix.parsers;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.binaryfix.data.AbstractGroup;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.ByteParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.CharParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.ConstantByteParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.ConstantCharParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.DataParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.FieldParserIfc;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.FixedStringParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.FixedTerminableStringParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.IntParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.LongParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.ShortParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UTCTimestampParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedByteParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedIntParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedLongParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedShortParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.VariableStringParser;
import com.dorrovan.mmm.api.binaryfix.schema.AbstractFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.GroupFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.MessageSchema;
import com.dorrovan.mmm.api.binaryfix.schema.SBEDictionary;
import com.dorrovan.mmm.api.binaryfix.schema.SequenceFieldSchema;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3MessageHeader;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool.MDP3GroupPool;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIMessageHeader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Parses Simple Binary Encoding (SBE) messages, based on a dictionary
 */
public class SBEBinaryFixMessageDecoder {

    /**
     * Capacity of the body buffer, so a body longer than 64 * 1024 = 65536 bytes cannot be held.
     */
    private static final int MAX_MSG_SIZE = 64 * 1024;

    private Logger log = Logger.getLogger(SBEBinaryFixMessageDecoder.class);
    private SBEDictionary dictionary;
    private FieldFactory ff;
    /**
     * The caller writes bytes into this buffer and leaves it ready for reading before calling
     * decode. Decoding then advances its position field by field.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(MAX_MSG_SIZE);

    /**
     * Supplies the Group, Sequence and Field objects for the message being decoded, and is cleared
     * at the start of each decode.
     */
    private MDP3GroupPool pool = new MDP3GroupPool();

    /**
     * The byte order set here applies to every multi-byte value read from the buffer, so it must
     * match the feed's encoding.
     */
    public SBEBinaryFixMessageDecoder(SBEDictionary dictionary, ByteOrder order) {
        this.dictionary = dictionary;
        ff = new FieldFactory(dictionary);
        buffer.order(order);
    }

    /**
     * Decodes one MDP3 message body starting at the buffer's current position and returns the root
     * group, or null on failure. For example, msgSize 120 with headerLength 12 requires at least
     * 108 remaining bytes.
     */
    public Group decode(MDP3MessageHeader header, int headerLength) {


        // With too few bytes, clear resets position and limit, which drops whatever is buffered
        // before null is returned.
        if (buffer.remaining() < header.msgSize - headerLength) {
            log.error("Couldn't parse message body, not enough bytes read (" + buffer.remaining() + " instead of " + (header.msgSize - headerLength) + ") " + DateUtils.dateToString(new Date(MarketTimeManager.instance.getMarketTime()), "HH:mm:ss"));
            buffer.clear();
            return null;
        }
        MessageSchema messageSchema = dictionary.getMessageSchema(header.id);
        if (null == messageSchema) {
            log.error("Couldn't find message schema for message " + header);
            return null;
        }

        // A version mismatch is only reported, and decoding continues with the dictionary's
        // schema.
        String schemaVersion = String.valueOf(header.version);
        if (!schemaVersion.equals(dictionary.getVersion())) {
            PlatformUIUtils.reportErrorMsg("MDP3 schema version " + schemaVersion + " is not compatible with template version " + dictionary.getVersion());
        }

        // Stored on the shared schema so the sequence branch of decodeRecursive can skip to the
        // end of the root block. It must therefore be set before the field walk below.
        messageSchema.blockLength = header.length;

        // Resetting the pool before each message means the objects for this message are drawn from
        // it anew.
        pool.clear();

        Group message = pool.getGroup(header.id);

        // Fields are read strictly in schema order, since each one starts where the previous one
        // ended. The first failure aborts with null.
        for (AbstractFieldSchema fieldSchema : messageSchema.fieldSchemasList)
            if (!decodeRecursive(messageSchema, fieldSchema, message))
                return null;


        return message;
    }

    /**
     * Follows the same flow as the MDP3 overload, but for EOBI headers and without the schema
     * version check.
     */
    public Group decode(EOBIMessageHeader header, int headerLength) {


        if (buffer.remaining() < header.msgSize - headerLength) {
            log.error("Couldn't parse message body, not enough bytes read (" + buffer.remaining() + " instead of " + (header.msgSize - headerLength) + ") " + DateUtils.dateToString(new Date(MarketTimeManager.instance.getMarketTime()), "HH:mm:ss"));
            buffer.clear();
            return null;
        }
        MessageSchema messageSchema = dictionary.getMessageSchema(header.id);
        if (null == messageSchema) {
            log.error("Couldn't find message schema for message " + header);
            return null;
        }

        // As in the MDP3 overload, this must come before the field walk because sequences read it.
        messageSchema.blockLength = header.length;

        pool.clear();

        Group message = pool.getGroup(header.id);

        for (AbstractFieldSchema fieldSchema : messageSchema.fieldSchemasList)
            if (!decodeRecursive(messageSchema, fieldSchema, message))
                return null;


        return message;
    }

    /**
     * Decodes one schema node into predecessor and returns false on the first failure after
     * logging it, leaving the buffer wherever reading stopped. Groups and composites become pooled
     * Groups that are filled recursively and then attached. Sequences become a Sequence of
     * elements. Plain fields are read and added to predecessor, which must be a Group.
     */
    protected boolean decodeRecursive(MessageSchema messageSchema, AbstractFieldSchema fieldSchema, AbstractGroup predecessor) {

        if (fieldSchema.isGroup()) {
            GroupFieldSchema groupSchema = (GroupFieldSchema) fieldSchema;
            // Nested members are filled before the group is attached, so a failure never attaches
            // a partial group.
            Group group = pool.getGroup(fieldSchema.key);
            for (AbstractFieldSchema groupFieldSchema : groupSchema.fieldSchemasList)
                if (!decodeRecursive(messageSchema, groupFieldSchema, group)) {
                    log.error("Couldn't decode group field " + groupFieldSchema.key + " in message " + messageSchema.name);
                    return false;
                }
            predecessor.addGrp(group);
        } else if (fieldSchema.isSequence()) {
            // skip any unread bytes of the root block before the repeating group
            if (messageSchema.blockLength > predecessor.getLength()) {
                // For example, a block length of 20 with getLength() of 14 skips 6 bytes. A skip
                // larger than what remains fails rather than moving past the limit.
                int skip = messageSchema.blockLength - predecessor.getLength();
                if (skip > buffer.remaining()) {
                    log.error("Couldn't decode sequence field " + fieldSchema.key + " - block length " + messageSchema.blockLength + " exceeds available bytes in message " + messageSchema.name);
                    return false;
                }
                buffer.position(buffer.position() + skip);
            }

            SequenceFieldSchema sequenceSchema = (SequenceFieldSchema) fieldSchema;
            if (!predecessor.isGroup()) {
                log.error("Couldn't decode sequence field " + sequenceSchema.key + " - isn't in a group in message " + messageSchema.name);
                return false;
            }
            // The length schema is decoded into its own pooled group, and the block length and
            // element count are then read from it.
            Group group = pool.getGroup(fieldSchema.key);
            if (!decodeRecursive(messageSchema, sequenceSchema.lengthSchema, group)) {
                log.error("Couldn't decode group length " + sequenceSchema.lengthSchema.key + " in message " + messageSchema.name);
                return false;
            }

            // Member 1 of the decoded length composite is taken as each element's block length,
            // and its value may be any Number.
            Field BlockLengthField = ((Group) group.getGrp(dictionary.getFieldTypeNumber(sequenceSchema.lengthSchema.name))).get(1);
            if (null == BlockLengthField) {
                log.error("Couldn't decode sequence field " + sequenceSchema.key + " - can't find counter in message " + messageSchema.name);
                return false;
            }
            Object lengthVal = BlockLengthField.getValue();
            if (lengthVal instanceof Long)
                log.info(lengthVal);
            int blockLength = ((Number) lengthVal).intValue();

            // Member 3 is taken as the element count and must hold a Short.
            Field lengthField = ((Group) group.getGrp(dictionary.getFieldTypeNumber(sequenceSchema.lengthSchema.name))).get(3);
            if (null == lengthField) {
                log.error("Couldn't decode sequence field " + sequenceSchema.key + " - can't find counter in message " + messageSchema.name);
                return false;
            }
            int length = ((Short) lengthField.getValue()).shortValue();
            // The long multiply keeps the product from overflowing int. For example, 3 elements of
            // 12 bytes need 36 bytes, so 30 remaining bytes fails. A zero block length or count
            // skips this check.
            if (blockLength > 0 && length > 0 && (long) blockLength * length > buffer.remaining()) {
                log.error("Couldn't decode sequence field " + sequenceSchema.key + " - " + length + " elements of " + blockLength + " bytes exceed available bytes in message " + messageSchema.name);
                return false;
            }
            Sequence sequence = pool.getSequence(sequenceSchema.key);
            // A zero or negative count yields an empty sequence, which is still attached.
            for (int i = 0; i < length; i++) {
                int startPosition = buffer.position();
                if (!decodeRecursive(messageSchema, sequenceSchema.elementSchema, sequence)) {
                    log.error("Couldn't decode sequence element number " + i + " in sequence " + sequenceSchema.key + " in message " + messageSchema.name);
                    return false;
                }
                // An element that reads fewer bytes than the block length is padded out: with
                // blockLength 12 and 8 bytes read, the position moves 4 more bytes to
                // startPosition + 12. An element that reads more is not moved back.
                if (buffer.position() - startPosition < blockLength) {
                    if ((long) startPosition + blockLength > buffer.limit()) {
                        log.error("Couldn't decode sequence element number " + i + " in sequence " + sequenceSchema.key + " - block length exceeds available bytes in message " + messageSchema.name);
                        return false;
                    }
                    buffer.position(startPosition + blockLength);
                }
            }
            predecessor.addGrp(sequence);
        } else if (fieldSchema.isComposite()) {
            // Composite members come from compositeTypes rather than fieldSchemasList and are
            // collected in their own pooled group.
            FieldSchema schema = (FieldSchema) fieldSchema;
            Group group = pool.getGroup(fieldSchema.key);
            for (FieldSchema fieldType : schema.compositeTypes) {
                if (!decodeRecursive(messageSchema, fieldType, group)) {
                    log.error("Couldn't decode composite element number " + fieldType.name + " in composite " + ((FieldSchema) fieldSchema).name + " in message " + messageSchema.name);
                    return false;
                }
            }
            predecessor.addGrp(group);
        } else if (fieldSchema instanceof FieldSchema) {

            FieldSchema schema = (FieldSchema) fieldSchema;
            if (!predecessor.isGroup()) {
                log.error("Couldn't decode field " + schema.key + " - isn't in a group in message " + messageSchema.name);
                return false;
            }
            // Fixed fields use the schema length. Variable fields take their length from a length
            // field that must already have been decoded into the same group, so that field has to
            // come earlier in schema order.
            int fieldLength = schema.length;
            if (schema.lengthField != null) {
                Field lengthField = ((Group) predecessor).get(dictionary.getFieldNumber(schema.lengthField));
                if (null == lengthField) {
                    log.error("Didn't find length for variable length field " + schema.key + " in message " + messageSchema.name);
                    return false;
                }
                // The referenced length field must hold a Short.
                fieldLength = ((Short) lengthField.getValue()).shortValue();
            }
            // A null from the pool fails the decode of this field and, through the callers, the
            // whole message.
            Field field = pool.getField(this, messageSchema, schema, fieldLength);
            if (null == field)
                return false;

            Object value = field.getValue();

            // Numeric values are looked up as int keys and other values as they are. A value
            // missing from the enumeration fails the message unless FieldFactory treats the field
            // as holding its default value.
            if (null != schema.enumeration && !schema.enumeration.containsKey((value instanceof Number) ? ((Number) value).intValue() : value) && !FieldFactory.isDefaultValue(schema, field)) {
                log.error("Unexpected enum value for field " + field.getKey() + ": " + value + " in message " + messageSchema.name);
                return false;
            }

            // Default values are not stored as fields; addNullValueLength records them instead.
            if (!FieldFactory.isDefaultValue(schema, field))
                ((Group) predecessor).add(field);
            else {
                ((Group) predecessor).addNullValueLength(field);
            }
        }
        return true;
    }

    /**
     * One instance of each parser is shared by all decoders through these static fields.
     */
    private static final ConstantByteParser constantByteParser = new ConstantByteParser();
    private static final ByteParser byteParser = new ByteParser();
    private static final ShortParser shortParser = new ShortParser();
    private static final IntParser intParser = new IntParser();
    private static final LongParser longParser = new LongParser();
    private static final UnsignedByteParser unsignedByteParser = new UnsignedByteParser();
    private static final UnsignedShortParser unsignedShortParser = new UnsignedShortParser();
    private static final UnsignedIntParser unsignedIntParser = new UnsignedIntParser();
    private static final UnsignedLongParser unsignedLongParser = new UnsignedLongParser();
    private static final CharParser charParser = new CharParser();
    private static final ConstantCharParser constantCharParser = new ConstantCharParser();
    private static final UTCTimestampParser utcTimestampParser = new UTCTimestampParser();
    private static final FixedStringParser fixedStringParser = new FixedStringParser();
    private static final FixedTerminableStringParser fixedTerminableStringParser = new FixedTerminableStringParser();
    private static final VariableStringParser variableStringParser = new VariableStringParser();
    private static final DataParser dataParser = new DataParser();

    /**
     * Chooses the parser for a leaf field from its type and byte length, and returns null after
     * logging when the pair is not supported. For example, IntField with length 4 gets intParser,
     * length 1 gets constantByteParser when a constant value is set, and length 3 gets null.
     */
    public FieldParserIfc getFieldParser(MessageSchema messageSchema, FieldSchema fieldSchema, int length) {
        switch (fieldSchema.type) {
            case IntField:
                switch (length) {
                    case 1:
                        return (fieldSchema.constantValue != null) ? constantByteParser : byteParser;
                    case 2:
                        return shortParser;
                    case 4:
                        return intParser;
                    case 8:
                        return longParser;
                    default:
                        log.error("Illegal length (" + length + ") for int field " + fieldSchema.key + " in message " + messageSchema.name);
                        return null;
                }
            case UnsignedIntField:
                switch (length) {
                    case 1:
                        return unsignedByteParser;
                    case 2:
                        return unsignedShortParser;
                    case 4:
                        return unsignedIntParser;
                    case 8:
                        return unsignedLongParser;
                    default:
                        log.error("Illegal length (" + length + ") for unsigned int field " + fieldSchema.key + " in message " + messageSchema.name);
                        return null;
                }
            case CharField:
                // Chars with a constant value in the schema get the constant parser, and all
                // others the plain char parser.
                return (fieldSchema.constantValue != null) ? constantCharParser : charParser;
            case FloatField:
            case PriceField:
                // Float and price fields are read with the signed long parser, and quantity fields
                // with the signed int parser, whatever length is passed.
                return longParser;
            case QuantityField:
                return intParser;
            case SequenceNumberField:
                return unsignedLongParser;
            case UTCTimestampField:
                return utcTimestampParser;
            case CounterField:
                // Counters may only be 1 or 2 bytes, and both sizes are read unsigned.
                switch (length) {
                    case 1:
                        return unsignedByteParser;
                    case 2:
                        return unsignedShortParser;
                    default:
                        log.error("Illegal length (" + length + ") for counter field " + fieldSchema.key + " in message " + messageSchema.name);
                        return null;
                }
            case LocalDateField:
                // Local dates are read with the unsigned 16-bit parser.
                return unsignedShortParser;
            case FixedStringField:
                return fixedStringParser;
            case FixedTerminableStringField:
                return fixedTerminableStringParser;
            case VariableStringField:
                return variableStringParser;
            case DataField:
                return dataParser;
            default:
                log.error("Unknown field type (" + fieldSchema.type + ") for field " + fieldSchema.key + " in message " + messageSchema.name);
                return null;
        }
    }

    /**
     * Returns the live buffer rather than a copy, so callers fill it directly and decode reads
     * those same bytes.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }
}
