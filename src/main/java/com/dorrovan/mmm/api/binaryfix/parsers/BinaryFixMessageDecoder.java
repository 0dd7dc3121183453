/*
 * Decodes one binary message body from a reusable byte buffer into a tree of Group, Sequence and
 * Field objects, following the message schema that the Dictionary gives for the header id. The
 * caller fills the buffer returned by getBuffer and leaves its position just after the header,
 * then calls decode. decode walks the schema's field list in order, and decodeRecursive descends
 * into groups and sequences. Each leaf is read by decodeField, so bytes are consumed strictly in
 * schema order. Sequence counts and variable field lengths come from fields already decoded into
 * the same enclosing group, so those fields must come earlier in the schema.
 */
package com.dorrovan.mmm.api.binaryfix.parsers;

import com.dorrovan.mmm.api.binaryfix.data.AbstractGroup;
import com.dorrovan.mmm.api.binaryfix.data.DateField;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.data.ShortArrayField;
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
import com.dorrovan.mmm.api.binaryfix.schema.GroupFieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.MessageHeader;
import com.dorrovan.mmm.api.binaryfix.schema.MessageSchema;
import com.dorrovan.mmm.api.binaryfix.schema.SequenceFieldSchema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class BinaryFixMessageDecoder {
  /**
   * 64 * 1024 = 65536 bytes; this is the most a single message can occupy in the shared buffer.
   */
  private static final int MAX_MSG_SIZE = 64 * 1024;
  private Logger log = Logger.getLogger(BinaryFixMessageDecoder.class);

  private Dictionary dictionary;
  private FieldFactory ff;
  /**
   * One buffer is reused across all decode calls, and every parser reads from its current
   * position, so the caller's position handling decides where decoding starts.
   */
  private final ByteBuffer buffer = ByteBuffer.allocate(MAX_MSG_SIZE);

  public BinaryFixMessageDecoder(Dictionary dictionary) {
    this(dictionary, ByteOrder.LITTLE_ENDIAN);
  }

  public BinaryFixMessageDecoder(Dictionary dictionary, ByteOrder byteOrder) {
    this.dictionary = dictionary;
    this.ff = new FieldFactory(dictionary);
    // The order is set once here, and every multi-byte parser call reads through this buffer; the
    // one-argument constructor chooses little-endian.
    buffer.order(byteOrder);
  }

  /** the buffer's position should be just after the header.
   *  if not enough bytes are available the buffer is cleared and null is returned.
   */
  public Group decode(MessageHeader header, int headerLength) {
    // header.length counts header plus body, so the body needs header.length - headerLength bytes;
    // for example 120 and 16 require 104 remaining. Clearing discards the partial bytes so the
    // caller can read again from the start.
    if (buffer.remaining() < (header.length - headerLength) ) {
      log.error("Couldn't parse message body, not enough bytes read ("
          + buffer.remaining() + " instead of " + (header.length - headerLength) + ")" );
      buffer.clear();
      return null;
    }

    MessageSchema messageSchema = dictionary.getMessageSchema(header.id);
    // On this path the buffer is not cleared, so the body bytes are left unread at the current
    // position.
    if (null == messageSchema) {
      log.error("Couldn't find message schema for message " + header);
      return null;
    }

    Group message = new Group(header.id);
    // If a field fails, decoding stops and null is returned, and the buffer position stays
    // wherever the failing field left it.
    for (AbstractFieldSchema fieldSchema : messageSchema.fieldSchemasList) {
      if (!decodeRecursive(messageSchema, fieldSchema, message)) {
        return null;
      }
    }

    return message;
  }

  /**
   * Decodes one schema node and attaches the result to predecessor. A group becomes a new Group
   * filled by recursion. A sequence repeats its element schema as many times as its counter says.
   * A plain field is read, checked against its enumeration, and stored unless it holds its default
   * value. Returns false at the first failure, with no rollback of bytes already consumed.
   */
  protected boolean decodeRecursive(MessageSchema messageSchema, AbstractFieldSchema fieldSchema,
      AbstractGroup predecessor) {
    if (fieldSchema.isGroup()) {
      GroupFieldSchema groupSchema = (GroupFieldSchema) fieldSchema;
      Group group = new Group(fieldSchema.key);

      for (AbstractFieldSchema groupFieldSchema : groupSchema.fieldSchemasList) {
        if (!decodeRecursive(messageSchema, groupFieldSchema, group)) {
          log.error("Couldn't decode group field " + groupFieldSchema.key + " in message " + messageSchema.name);
          return false;
        }
      }

      // The group is attached only after all of its members decode, so a failed group is never
      // left half-filled in its parent.
      predecessor.addGrp(group);
    } else if (fieldSchema.isSequence()){
      SequenceFieldSchema sequenceSchema = (SequenceFieldSchema) fieldSchema;

      // Elements are decoded with the Sequence as predecessor, so an element schema that is a
      // plain field or a sequence fails this check; element schemas must be groups.
      if (!predecessor.isGroup()) {
        log.error("Couldn't decode sequence field " + sequenceSchema.key + " - isn't in a group in message " + messageSchema.name);
        return false;
      }

      // The counter is looked up by the key of its schema, so it must already have been decoded
      // into this same group.
      Field lengthField = ((Group) predecessor).get(sequenceSchema.lengthSchema.key);
      if (null == lengthField) {
        log.error("Couldn't decode sequence field " + sequenceSchema.key + " - can't find counter in message " + messageSchema.name);
        return false;
      }

      int length = ((Number) lengthField.getValue()).intValue();
      // The remaining byte count bounds the element count; for example, a count of 300 with 200
      // bytes left is rejected before any element is read.
      if (length < 0 || length > buffer.remaining()) {
        log.error("Illegal number of elements (" + length + ") for sequence field " + sequenceSchema.key + " in message " + messageSchema.name);
        return false;
      }
      Sequence sequence = new Sequence(sequenceSchema.key);
      for (int i = 0; i < length; i ++) {
        if (!decodeRecursive(messageSchema, sequenceSchema.elementSchema, sequence)) {
          log.error("Couldn't decode sequence element number " + i + " in sequence " + sequenceSchema.key + " in message " + messageSchema.name);
          return false;
        }
      }

      predecessor.addGrp(sequence);
    } else {
      FieldSchema schema = (FieldSchema) fieldSchema;

      if (!predecessor.isGroup()) {
        log.error("Couldn't decode field " + schema.key + " - isn't in a group in message " + messageSchema.name);
        return false;
      }

      Field field;
      if (null == schema.lengthField) {
        field = decodeField(messageSchema, schema);
      } else {
        // Unlike the sequence counter, the length field is named in the schema, and the Dictionary
        // turns that name into the field number used for lookup.
        Field lengthField = ((Group) predecessor).get(dictionary.getFieldNumber(schema.lengthField));
        if (null == lengthField) {
          log.error("Didn't find length for variable length field " + schema.key + " in message " + messageSchema.name);
          return false;
        }

        int fieldLength = ((Number) lengthField.getValue()).intValue();
        // For example, a length of 10 with only 6 bytes left is rejected here, before anything is
        // read.
        if (fieldLength < 0 || fieldLength > buffer.remaining()) {
          log.error("Illegal length (" + fieldLength + ") for variable length field " + schema.key + " in message " + messageSchema.name);
          return false;
        }

        field = decodeField(messageSchema, schema, fieldLength);
      }
      if (null == field) {
        return false;
      }

      /** check for enum mismatch **/
      Object value = field.getValue();
      // Numeric values are looked up as int, so a Byte, Short or Long value is matched by its int
      // value. A value outside the enumeration is accepted only if it equals the field's default.
      if (null != schema.enumeration &&
          !schema.enumeration.containsKey(
              value instanceof Number ?
                  ((Number) value).intValue() : value)) {
        // The same default test decides below whether the field is stored. A counter or length
        // field that decodes to its default is left out of the group, so a later sequence or
        // variable field that looks it up may not find it.
        if (!ff.isDefaultValue(schema, field)) {
          log.error("Unexpected enum value for field " + field.getKey() + ": " + value + " in message " + messageSchema.name);
          return false;
        }
      }

      /** don't put default values. **/
      if (!ff.isDefaultValue(schema, field)) {
        ((Group) predecessor).add(field);
      }
    }

    return true;
  }

  protected Field decodeField(MessageSchema messageSchema, FieldSchema fieldSchema) {
    return decodeField(messageSchema, fieldSchema, fieldSchema.length);
  }

  /**
   * For int, unsigned and counter types, length chooses the read width. The string and data types
   * pass length to their parser. The other types read a fixed parser width and only record length.
   */
  protected Field decodeField(MessageSchema messageSchema, FieldSchema fieldSchema, int length) {
    switch (fieldSchema.type) {
      case IntField:
        switch (length) {
          case 1:
            return new Field<Byte>(fieldSchema.key, length, ByteParser.decode(buffer));
          case 2:
            return new Field<Short>(fieldSchema.key, length, ShortParser.decode(buffer));
          case 4:
            return new Field<Integer>(fieldSchema.key, length, IntParser.decode(buffer));
          case 8:
            return new Field<Long>(fieldSchema.key, length, LongParser.decode(buffer));
          default:
            log.error("Illegal length (" + length + ") for int field " + fieldSchema.key + " in message " + messageSchema.name);
            return null;
        }
      case UnsignedIntField:
        switch (length) {
          case 1:
            // Unsigned values go into the next wider Java type so the top bit does not read as a
            // sign: 1 byte becomes Short, 2 becomes Integer and 4 becomes Long. 8 bytes also stay
            // in a Long.
            return new Field<Short>(fieldSchema.key, length, UnsignedByteParser.decode(buffer));
          case 2:
            return new Field<Integer>(fieldSchema.key, length, UnsignedShortParser.decode(buffer));
          case 4:
            return new Field<Long>(fieldSchema.key, length, UnsignedIntParser.decode(buffer));
          case 8:
            return new Field<Long>(fieldSchema.key, length, UnsignedLongParser.decode(buffer));
          default:
            log.error("Illegal length (" + length + ") for unsigned int field " + fieldSchema.key + " in message " + messageSchema.name);
            return null;
        }
      case CharField:
        return new Field<Character>(fieldSchema.key, length, CharParser.decode(buffer));
      case FloatField:
      case PriceField:
        return new Field<Long>(fieldSchema.key, length, LongParser.decode(buffer));
      case QuantityField:
        return new Field<Integer>(fieldSchema.key, length, IntParser.decode(buffer));
      case SequenceNumberField:
        return new Field<Long>(fieldSchema.key, length, UnsignedLongParser.decode(buffer));
      case UTCTimestampField:
        // The raw nanosecond count is kept next to a Date cut down to milliseconds; for example,
        // 1_500_999_999 ns gives 1500 ms.
        long time = UnsignedLongParser.decode(buffer);
        return new DateField(fieldSchema.key, length, new Date(TimeUnit.NANOSECONDS.toMillis(time)), time);
      case CounterField:
        switch (length) {
          case 1:
            return new Field<Short>(fieldSchema.key, length, UnsignedByteParser.decode(buffer));
          case 2:
            return new Field<Integer>(fieldSchema.key, length, UnsignedShortParser.decode(buffer));
          default:
            log.error("Illegal length (" + length + ") for counter field " + fieldSchema.key + " in message " + messageSchema.name);
            return null;
        }
      case LocalDateField:
        // A local date has no raw nanosecond value, so 0 is stored in that slot.
        return new DateField(fieldSchema.key, length, LocalDateParser.decode(buffer), 0);
      case FixedStringField:
        return new Field<String>(fieldSchema.key, length, FixedStringParser.decode(buffer, length));
      case FixedTerminableStringField:
        return new Field<String>(fieldSchema.key, length, FixedTerminableStringParser.decode(buffer, length));
      case VariableStringField:
        return new Field<String>(fieldSchema.key, length, VariableStringParser.decode(buffer, length));
      case DataField:
        return new ShortArrayField(fieldSchema.key, length, DataParser.decode(buffer, length));
    }
    // This is reached only for a type that no case handles; decodeRecursive treats the null as a
    // failure.
    log.error("Unknown field type (" + fieldSchema.type + ") for field " + fieldSchema.key + " in message " + messageSchema.name);
    return null;
  }

  /**
   * Returns the same instance the decoder reads from; callers fill it through this reference
   * before calling decode.
   */
  public ByteBuffer getBuffer() {
    return buffer;
  }
}
