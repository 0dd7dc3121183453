/*
 * Encodes a Group message tree into a reusable byte buffer, field by field in the order of the
 * message schema that the Dictionary gives for the message key. encode walks the top-level schema
 * list and hands groups and sequences to encodeGroup, which recurses, and plain fields to
 * encodeField. A missing optional field is still written, as a fixed sentinel value from
 * encodeEmptyField. The fixed-width bytes of those missing fields are summed in emptyFieldsLength,
 * which getEmptyFieldsLength reports after encode returns. The byte order and field sequence
 * mirror BinaryFixMessageDecoder, so both must be built with the same byte order to read each
 * other's bytes.
 */
package com.dorrovan.mmm.api.binaryfix.parsers;

import com.dorrovan.mmm.api.binaryfix.data.AbstractGroup;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.ByteParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.CharParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.DataParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.FixedStringParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.FixedTerminableStringParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.IntParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.LocalDateParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.LongParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.ShortParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedByteParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedIntParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedLongParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.UnsignedShortParser;
import com.dorrovan.mmm.api.binaryfix.parsers.fieldparser.VariableStringParser;
import com.dorrovan.mmm.api.binaryfix.schema.AbstractFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.FieldType;
import com.dorrovan.mmm.api.binaryfix.schema.GroupFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.MessageSchema;
import com.dorrovan.mmm.api.binaryfix.schema.SequenceFieldSchema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class BinaryFixMessageEncoder {
  /**
   * 64 * 1024 = 65536 bytes is the room for one encoded message in the shared buffer.
   */
  private static final int MAX_MSG_SIZE = 64 * 1024;
  private Logger log = Logger.getLogger(BinaryFixMessageEncoder.class);

  private Dictionary dictionary;
  /**
   * encode writes at the buffer's current position and never clears or flips it, so the caller
   * must reset the buffer between messages and flip it before reading.
   */
  private final ByteBuffer buffer = ByteBuffer.allocate(MAX_MSG_SIZE);
  /**
   * This holds the byte total of optional fields written as sentinels during the latest encode
   * call.
   */
  private int emptyFieldsLength;

  public BinaryFixMessageEncoder(Dictionary dictionary) {
    this(dictionary, ByteOrder.LITTLE_ENDIAN);
  }

  public BinaryFixMessageEncoder(Dictionary dictionary, ByteOrder byteOrder) {
    this.dictionary = dictionary;
    buffer.order(byteOrder);
  }

  public boolean encode(Group message) {
    // The reset makes the total cover only this message, not earlier calls.
    emptyFieldsLength = 0;
    MessageSchema messageSchema = dictionary.getMessageSchema(message.getKey());
    if (null == messageSchema) {
      log.error("Couldn't find message schema for message \n" + message);
      return false;
    }

    // The order of the schema list is the byte layout, so it has to match the order the decoder
    // reads in.
    for (Iterator<AbstractFieldSchema> it = messageSchema.fieldSchemasList.iterator(); it.hasNext();) {
      AbstractFieldSchema fieldSchema = it.next();
      if (fieldSchema.isGroup() || fieldSchema.isSequence()) {
        if (!encodeGroup(messageSchema, fieldSchema, message.getGrp(fieldSchema.key))) {
          log.error("Couldn't encode field " + fieldSchema.key + " in message " + messageSchema.name);
          return false;
        }
      } else {
        // At this level, whether a field is required comes from the message schema; inside a
        // group, it comes from the group's schema.
        if (!encodeField(messageSchema, (FieldSchema) fieldSchema, message.get(fieldSchema.key), messageSchema.isRequired(fieldSchema.key))) {
          log.error("Couldn't encode field " + fieldSchema.key + " in message " + messageSchema.name);
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Dispatches on the kind of the data object, not the schema, and casts the schema to match. A
   * group's members are written in schema order, and a sequence writes its element schema once for
   * each element present in the data.
   */
  protected boolean encodeGroup(MessageSchema messageSchema, AbstractFieldSchema schema, AbstractGroup group) {
    if (group.isGroup()) {
      GroupFieldSchema groupSchema = (GroupFieldSchema) schema;

      for (int i = 0; i < groupSchema.fieldSchemasList.size(); i++) {
        AbstractFieldSchema fieldSchema = groupSchema.fieldSchemasList.get(i);

        if (fieldSchema.isGroup() || fieldSchema.isSequence()) {
          if (!encodeGroup(messageSchema, fieldSchema, group.getGrp(fieldSchema.key))) {
            return false;
          }
        } else {
          if (!encodeField(messageSchema, (FieldSchema) fieldSchema, ((Group) group).get(fieldSchema.key), groupSchema.isRequired(fieldSchema.key))) {
            return false;
          }
        }
      }
    } else if (group.isSequence()) {
      SequenceFieldSchema sequenceSchema = (SequenceFieldSchema) schema;
      Sequence sequence = (Sequence) group;
      // The element count comes from the data object. The counter field is written separately, as
      // an ordinary field from its own value, and nothing here compares the two.
      for (int i = 0; i < sequence.getNumOfElems(); i++) {
        AbstractGroup sequenceField = sequence.getGrp(i);
        if (!encodeGroup(messageSchema, sequenceSchema.elementSchema, sequenceField)) {
          return false;
        }
      }
    } else {
      log.error("Unexpected group type for: " + schema.key + " - not group nor sequence in message " + messageSchema.name);
      return false;
    }

    return true;
  }

  /**
   * Values arrive through Number conversions, so any numeric type is accepted and narrowed to the
   * schema width; for example, Integer 300 in a 1-byte IntField becomes byte 44. A null value
   * fails if the field is required, and otherwise is written as a sentinel.
   */
  protected boolean encodeField(MessageSchema messageSchema, FieldSchema fieldSchema, Field fieldData, boolean isRequired) {
    if (null == fieldData) {
      if (isRequired) {
        log.error("Couldn't find value for required field " + fieldSchema.key + " in message " + messageSchema.name);
        return false;
      } else {
        // Variable-length types write nothing for a missing value, so they are left out of the
        // total. For example, a missing optional 4-byte IntField and a missing 8-byte PriceField
        // add 12.
        if (!fieldSchema.type.equals(FieldType.VariableStringField) && !fieldSchema.type.equals(FieldType.DataField)) {
          this.emptyFieldsLength += fieldSchema.length;
        }

        return encodeEmptyField(messageSchema, fieldSchema);
      }
    }

    switch (fieldSchema.type) {
      case IntField:
        switch(fieldSchema.length) {
          case 1:
            return ByteParser.encode(buffer, ((Number) fieldData.getValue()).byteValue());
          case 2:
            return ShortParser.encode(buffer, ((Number) fieldData.getValue()).shortValue());
          case 4:
            return IntParser.encode(buffer, ((Number) fieldData.getValue()).intValue());
          case 8:
            return LongParser.encode(buffer, ((Number) fieldData.getValue()).longValue());
          default:
            log.error("Illegal length (" + fieldSchema.length + ") for int field " + fieldData + " in message " + messageSchema.name);
            return false;
        }
      case UnsignedIntField:
        switch(fieldSchema.length) {
          case 1:
            // Unsigned values are passed in the widened types the decoder produces: short for 1
            // byte, int for 2 and long for 4 and 8.
            return UnsignedByteParser.encode(buffer, ((Number) fieldData.getValue()).shortValue());
          case 2:
            return UnsignedShortParser.encode(buffer, ((Number) fieldData.getValue()).intValue());
          case 4:
            return UnsignedIntParser.encode(buffer, ((Number) fieldData.getValue()).longValue());
          case 8:
            return UnsignedLongParser.encode(buffer, ((Number) fieldData.getValue()).longValue());
          default:
            log.error("Illegal length (" + fieldSchema.length + ") for unsigned int field " + fieldData + " in message " + messageSchema.name);
            return false;
        }
      case CharField:
        return CharParser.encode(buffer, (Character) fieldData.getValue());
      case FloatField:
      case PriceField:
        return LongParser.encode(buffer, ((Number) fieldData.getValue()).longValue());
      case QuantityField:
        return IntParser.encode(buffer, ((Number) fieldData.getValue()).intValue());
      case SequenceNumberField:
        return UnsignedLongParser.encode(buffer, ((Number) fieldData.getValue()).longValue());
      case UTCTimestampField:
        // Milliseconds become nanoseconds, so 1500 ms is written as 1_500_000_000. Any
        // sub-millisecond part is therefore always zero.
        return UnsignedLongParser.encode(buffer, TimeUnit.MILLISECONDS.toNanos(((Date) fieldData.getValue()).getTime()));
      case CounterField:
        switch(fieldSchema.length) {
          case 1:
            return UnsignedByteParser.encode(buffer, ((Number) fieldData.getValue()).shortValue());
          case 2:
            return UnsignedShortParser.encode(buffer, ((Number) fieldData.getValue()).intValue());
          default:
            log.error("Illegal length (" + fieldSchema.length + ") for counter field " + fieldData + " in message " + messageSchema.name);
            return false;
        }
      case LocalDateField:
        return LocalDateParser.encode(buffer, (Date) fieldData.getValue());
      case FixedStringField:
        return FixedStringParser.encode(buffer, (String) fieldData.getValue(), fieldSchema.length);
      case FixedTerminableStringField:
        return FixedTerminableStringParser.encode(buffer, (String) fieldData.getValue(), fieldSchema.length);
      case VariableStringField:
        String str = (String) fieldData.getValue();
        // The length passed is the String's char count.
        return VariableStringParser.encode(buffer, str, str.length());
      case DataField:
        // The length comes from the field object, not the schema, because data fields have no
        // fixed width.
        return DataParser.encode(buffer, (short[]) fieldData.getValue(), fieldData.getLength());
    }

    log.error("Unknown field type (" + fieldSchema.type + ") for field " + fieldData + " in message " + messageSchema.name);
    return false;
  }

  /**
   * Writes the sentinel for an absent field. Signed numbers use their MIN_VALUE, while unsigned,
   * counter, sequence-number, timestamp and local-date fields use all one bits. A char uses 0 and
   * strings are empty. All-ones patterns go through the signed parsers; (byte) 0xff is -1, the
   * same 8 bits as unsigned 255.
   */
  protected boolean encodeEmptyField(MessageSchema messageSchema, FieldSchema fieldSchema) {
    switch (fieldSchema.type) {
      case IntField:
        switch(fieldSchema.length) {
          case 1:
            return ByteParser.encode(buffer, Byte.MIN_VALUE);
          case 2:
            return ShortParser.encode(buffer, Short.MIN_VALUE);
          case 4:
            return IntParser.encode(buffer, Integer.MIN_VALUE);
          case 8:
            return LongParser.encode(buffer, Long.MIN_VALUE);
          default:
            log.error("Illegal length (" + fieldSchema.length + ") for int field" + " in message " + messageSchema.name);
            return false;
        }
      case UnsignedIntField:
        switch(fieldSchema.length) {
          case 1:
            return ByteParser.encode(buffer, (byte)0xff);
          case 2:
            return ShortParser.encode(buffer, (short)0xffff);
          case 4:
            return IntParser.encode(buffer, 0xffffffff);
          case 8:
            return LongParser.encode(buffer, 0xffffffffffffffffL);
          default:
            log.error("Illegal length (" + fieldSchema.length + ") for unsigned int field in message " + messageSchema.name);
            return false;
        }
      case CharField:
        return CharParser.encode(buffer, (char) 0);
      case FloatField:
      case PriceField:
        return LongParser.encode(buffer, Long.MIN_VALUE);
      case QuantityField:
        return IntParser.encode(buffer, Integer.MIN_VALUE);
      case SequenceNumberField:
      case UTCTimestampField:
        // Both types are written as all 64 bits set, the largest unsigned value.
        return UnsignedLongParser.encode(buffer, 0xffffffffffffffffL);
      case CounterField:
        switch(fieldSchema.length) {
          case 1:
            return ByteParser.encode(buffer, (byte) 0xff);
          case 2:
            return ShortParser.encode(buffer, (short) 0xffff);
          default:
            log.error("Illegal length (" + fieldSchema.length + ") for counter field in message " + messageSchema.name);
            return false;
        }
      case LocalDateField:
        return IntParser.encode(buffer, 0xffffffff);
      case FixedStringField:
        // Both fixed string types write their empty value through the terminable parser, at the
        // schema's full width.
        return FixedTerminableStringParser.encode(buffer, "", fieldSchema.length);
      case FixedTerminableStringField:
        return FixedTerminableStringParser.encode(buffer, "", fieldSchema.length);
      case VariableStringField:
        // Absent variable-length values are written with length 0.
        return VariableStringParser.encode(buffer, "", 0);
      case DataField:
        return DataParser.encode(buffer, new short[0], 0);
    }

    log.error("Unknown field type (" + fieldSchema.type + ") for field in message " + messageSchema.name);
    return false;
  }

  /**
   * Meaningful only after encode, since encode resets it at the start of each call.
   */
  public int getEmptyFieldsLength() {
    return this.emptyFieldsLength;
  }

  /**
   * This is the same instance encode writes to, so its position after encode marks the end of the
   * message bytes.
   */
  public ByteBuffer getBuffer() {
    return buffer;
  }
}
