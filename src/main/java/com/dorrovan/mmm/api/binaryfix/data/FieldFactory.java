/*
 * Builds and reads fields, groups and sequences by name, using a Dictionary to turn names into
 * field numbers, byte lengths, types and enumerations. Each typed create/get pair delegates to a
 * TypeFactory bound to one Java class, so reads give null unless the stored value is exactly that
 * class. Enum, float and null-sentinel handling sit on the same lookups, and most methods return
 * null when a name is unknown to the dictionary or the field or value is absent.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;
import com.dorrovan.mmm.api.binaryfix.schema.FieldType;

import java.util.Date;
import java.util.Map;

public class FieldFactory {

    private final Dictionary d;
    private TypeFactory<Byte> byteHelper;
    private TypeFactory<Short> shortHelper;
    private TypeFactory<Integer> intHelper;
    private TypeFactory<Long> longHelper;
    private TypeFactory<String> strHelper;
    private TypeFactory<short[]> dataHelper;
    private TypeFactory<Character> charHelper;
    private TypeFactory<Date> dateHelper;

    public FieldFactory(Dictionary d) {
        this.d = d;
        // One helper per supported Java value type; the class passed here is what get compares
        // stored values against.
        byteHelper = new TypeFactory<>(d, Byte.class);
        shortHelper = new TypeFactory<>(d, Short.class);
        intHelper = new TypeFactory<>(d, Integer.class);
        longHelper = new TypeFactory<>(d, Long.class);
        strHelper = new TypeFactory<>(d, String.class);
        dataHelper = new TypeFactory<>(d, short[].class);
        charHelper = new TypeFactory<>(d, Character.class);
        dateHelper = new TypeFactory<>(d, Date.class);
    }

    /**
     * Untyped variant: the value is stored as given with no type check, and the result is null if
     * the name has no number or the number has no length.
     */
    public Field create(String name, Object value) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        Integer length = d.getFieldLength(key);
        return null != length ? new Field<>(key, length, value) : null;
    }
    public Field<Byte> createByte(String name, Byte value) {
        return byteHelper.create(name,value);
    }
    public Field<Short> createShort(String name, Short value) {
        return shortHelper.create(name,value);
    }
    public Field<Integer> createInt(String name, Integer value) {
        return intHelper.create(name,value);
    }
    public Field<Long> createLong(String name, Long value) {
        return longHelper.create(name,value);
    }
    public Field<String> createString(String name, String value) {
        return strHelper.create(name,value);
    }
    @Deprecated
    public Field<short[]> createData(String name, short[] value) {
        return dataHelper.create(name,value);
    }
    public Field<Character> createChar(String name, Character value) {
        return charHelper.create(name,value);
    }
    @Deprecated
    public Field<Date> createDate(String name, Date value) {
        return dateHelper.create(name,value);
    }

    /**
     * Typed getters return null when the stored value's class differs, e.g. getInt on a field
     * holding a Short 5 returns null, not 5.
     */
    public Byte getByte(Group msg, String name) {
        return  byteHelper.get(msg, name);
    }
    public Short getShort(Group msg, String name) {
        return  shortHelper.get(msg, name);
    }
    public Integer getInt(Group msg, String name) {
        return  intHelper.get(msg, name);
    }
    public Long getLong(Group msg, String name) {
        return  longHelper.get(msg, name);
    }
    public String getString(Group msg, String name) {
        return  strHelper.get(msg, name);
    }
    public short[] getData(Group msg, String name) {
        return  dataHelper.get(msg, name);
    }
    public Character getChar(Group msg, String name) {
        return  charHelper.get(msg, name);
    }
    public Date getDate(Group msg, String name) {
        return  dateHelper.get(msg, name);
    }

    /**
     * Returns the enumeration label for the field's current value, or null if the name,
     * enumeration, field or value is missing or the value has no label.
     */
    public String getEnum(Group msg, String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        Map<Object, String> enumeration = d.getEnumeration(key);
        if (null == enumeration)
            return null;
        Field field = msg.get(key);
        if (null == field)
            return null;
        Object value = field.getValue();
        if (null == value)
            return null;
        // Numbers are normalised to int so Byte, Short and Long values can match Integer keys; a
        // Byte 2 looks up Integer 2.
        Object val = value instanceof Number ? ((Number) value).intValue() : value;
        return enumeration.get(val);
    }

    /**
     * Reads a float stored as a child Group of a mantissa and a decimal exponent, returning null
     * if the name is unknown or the key holds no Group.
     */
    public Float getFloat(Group msg, String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        AbstractGroup group = msg.getGrp(key);
        if (null != group && group.isGroup()) {
            Group grp = (Group) group;
            Long mantissa = null;
            Byte exponent = null;

            // key 1 holds the mantissa, any other key the exponent
            for (Field field : grp.fields.values()) {
                // Any null sub-value makes the whole result null; a mantissa that is not a Long or
                // an exponent that is not a Byte fails the cast.
                Object value = field.getValue();
                if (null == value)
                    return null;

                if (field.getKey() == 1)
                    mantissa = (Long)value;
                else
                    exponent = (Byte)value;
            }
            if (exponent == null || mantissa == null)
                return null;

            // Example: mantissa 12345 with exponent -2 gives 12345 × 0.01, about 123.45, computed
            // in double and then narrowed to Float.
            double pow = Math.pow(10,exponent);
            return new Float(mantissa*pow);
        } else {
            return null;
        }
    }

    /**
     * Messages take their number from the message table, groups and sequences below from the field
     * table; each starts empty with length 0.
     */
    public Group createMessage(String name) {
        Integer key = d.getMessageNumber(name);
        if (null == key)
            return null;
        return new Group(key);
    }

    public Group createGroup(String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        return new Group(key);
    }

    /**
     * Returns the child under the name's field number only if it is a Group; a Sequence under that
     * key gives null.
     */
    public Group getGroup(Group msg, String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        AbstractGroup group = msg.getGrp(key);
        if (null != group && group.isGroup())
            return (Group) group;
        else
            return null;
    }

    public String print(Group message) {
        return GroupLogger.logMessage(message, d);
    }

    public Sequence createSequence(String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        return new Sequence(key);
    }

    public Sequence getSequence(Group msg, String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        AbstractGroup group = msg.getGrp(key);
        if (null != group && group.isSequence())
            return (Sequence) group;
        else
            return null;
    }

    /**
     * True when the field holds its type's null sentinel. A schema nullValue, if set, is compared
     * as text with the value's toString; otherwise the sentinel from getDefaultValue must equal
     * the value including its boxed class.
     */
    public static boolean isDefaultValue(FieldSchema schema, Field field) {
        if (schema.nullValue != null)
            return schema.nullValue.equals(field.getValue().toString());

        // Example: an IntField of length 2 has sentinel Short -32768, so a field holding Integer
        // -32768 does not match.
        Object defaultVal = getDefaultValue(schema.type, schema.length);
        return null != defaultVal &&  defaultVal.equals(field.getValue());
    }

    /**
     * Picks the sentinel by type and byte length; unsigned widths up to four bytes use the next
     * wider Java type, matching how createEnum stores unsigned codes, and null means no sentinel
     * applies.
     */
    private static Object getDefaultValue(FieldType type, int length) {
        switch (type) {
            case IntField:
                switch (length) {
                    case Byte.BYTES:
                        return (byte)0x80;
                    case Short.BYTES:
                        return (short)0x8000;
                    case Integer.BYTES:
                        return Integer.MIN_VALUE;
                    case Long.BYTES:
                        return Long.MIN_VALUE;
                    default:
                        return null;
                }
            case UnsignedIntField:
                switch (length) {
                    case Byte.BYTES:
                        return (short)0xff;
                    case Short.BYTES:
                        return 0xffff;
                    case Integer.BYTES:
                        return 0xffffffffL;
                    case Long.BYTES:
                        // All 64 bits set, which is Long -1, since Java has no unsigned long.
                        return 0xffffffffffffffffL;
                    default:
                        return null;
                }
            case CounterField:
                switch (length) {
                    case Byte.BYTES:
                        return (short)0xff;
                    case Short.BYTES:
                        return 0xffff;
                    default:
                        return null;
                }
            case SequenceNumberField:
                // Intentional fallthrough
            case UTCTimestampField:
                return 0xffffffffffffffffL;
            case QuantityField:
                return Integer.MIN_VALUE;
            case FloatField:
                // Intentional fallthrough
            case PriceField:
                return Long.MIN_VALUE;
            // Character and string types use the zero char or empty value as sentinel, and
            // LocalDateField has none.
            case CharField:
                return '\0';
            case LocalDateField:
                return null;
            case VariableStringField:
                // Intentional fallthrough
            case FixedTerminableStringField:
                // Intentional fallthrough
            case FixedStringField:
                return "";
            case DataField:
                return new short[]{};
        }
        return null;
    }

    public Dictionary getDictionary() {
        return d;
    }

    /**
     * Name-to-field helper bound to one value class; create never checks the value against it,
     * only get does.
     */
    private static class TypeFactory<T> {
        private final Dictionary d;
        private final Class<T> type;

        public TypeFactory(Dictionary d, Class<T> type) {
            this.d = d;
            this.type = type;
        }

        public Field<T> create(String name, T value) {
            Integer key = d.getFieldNumber(name);
            if (null == key)
                return null;
            Integer length = d.getFieldLength(key);
            return null != length ? new Field<T>(key, length, value) : null;
        }
        public T get(Group msg, String name) {
            Integer key = d.getFieldNumber(name);
            if (null == key)
                return null;
            Field field = msg.get(key);
            if (null == field)
                return null;
            Object value = field.getValue();
            // The check is exact class equality, so instances of a subclass of the type also read
            // as null.
            if (null != value && value.getClass().equals(type))
                return (T)value;
            else
                return null;
        }
    }

    /**
     * Reverse enum lookup: finds a code whose label equals enumVal, then coerces a numeric code to
     * the Java type matching the field's type and byte length.
     */
    public Field createEnum(String name, String enumVal) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        Map<Object, String> enumeration = d.getEnumeration(key);
        if (null == enumeration)
            return null;

        Object val = null;
        // If several codes share the label, the map's iteration order decides which one is taken.
        for (Map.Entry<Object,String> pair : enumeration.entrySet()) {
            if (pair.getValue().equals(enumVal)) {
                val = pair.getKey();
                break;
            }
        }
        if (null == val)
            return null;

        FieldType type = d.getFieldType(key);
        Integer length = d.getFieldLength(key);
        if (null == type || null == length)
            return null;

        // Signed widths map one to one (1 byte to Byte, 2 to Short, 8 to Long) and 4 bytes keep
        // the code's own type; unsigned 1 byte becomes Short, 4 or 8 bytes Long, 2 bytes is kept.
        // A numeric code on any other type gives null, while a non-numeric code passes through
        // unchanged.
        if (val instanceof Number) {
            if (type.equals(FieldType.IntField)) {
                switch (length) {
                    case Byte.BYTES:
                        val = ((Number)val).byteValue();
                        break;
                    case Short.BYTES:
                        val = ((Number)val).shortValue();
                        break;
                    case Integer.BYTES:
                        break;
                    case Long.BYTES:
                        val = ((Number)val).longValue();
                        break;
                    default:
                        return null;
                }
            } else if (type.equals(FieldType.UnsignedIntField)) {
                switch (length) {
                    case Byte.BYTES:
                        val = ((Number)val).shortValue();
                        break;
                    case Short.BYTES:
                        break;
                    case Integer.BYTES:
                        val = ((Number)val).longValue();
                        break;
                    case Long.BYTES:
                        val = ((Number)val).longValue();
                        break;
                    default:
                        return null;
                }
            } else {
                return null;
            }
        }

        return new Field(key, length, val);
    }

    /**
     * Returns the field only if it was stored as a DateField, so its extra time is reachable; a
     * plain Field holding a Date gives null.
     */
    public DateField getDateField(Group msg, String name) {
        Integer key = d.getFieldNumber(name);
        if (null == key)
            return null;
        Field field = msg.get(key);
        if (null == field || !(field instanceof DateField))
            return null;

        return (DateField)field;
    }
}
