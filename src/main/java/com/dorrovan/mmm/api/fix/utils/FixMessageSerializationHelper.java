/*
 * Converts a QuickFIX/J message to a flat map from tag-number strings to values, and back again.
 * createMessageMap walks the header, body and trailer into one map, and turns each repeating group
 * into a single string whose entries and fields are joined by depth-chosen separators.
 * fillMessageFromMap reads the message type from tag 35, then refills the header, body and
 * trailer. For each section it keeps only the tags the dictionary puts there, types each value
 * from the dictionary, and rebuilds groups recursively. Optional ParseStoppers can end a section's
 * fill early.
 */
package com.dorrovan.mmm.api.fix.utils;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import quickfix.BooleanField;
import quickfix.CharField;
import quickfix.DataDictionary;
import quickfix.DoubleField;
import quickfix.Field;
import quickfix.FieldMap;
import quickfix.FieldType;
import quickfix.Group;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.UtcDateOnlyField;
import quickfix.UtcTimeOnlyField;
import quickfix.UtcTimeStampField;
import quickfix.field.converter.UtcTimestampConverter;

public class FixMessageSerializationHelper {
	
	/**
	 * At depth d, SEPARATORS[d] joins group entries and SEPARATORS[d+1] joins fields within an
	 * entry. Depth grows by 2 per level, so top-level groups use [0] and [1] and groups nested one
	 * level deeper use [2] and [3]. These strings are also passed to String.split as regexes; they
	 * contain no metacharacters.
	 */
	public static final String[] SEPARATORS = new String[] { "@2@" , "@3@" , "@4@" , "@5@" };
	
	public static Map<String, String> createMessageMap (Message message) throws Exception {
		Map<String, String> fieldsMap = new HashMap<String, String>();
		
		// All three sections write into one map, so a tag present in more than one section keeps
		// the value from the later call.
		addFields(0, message.getHeader(), fieldsMap);
		addFields(0, message, fieldsMap);
		addFields(0, message.getTrailer(), fieldsMap);
		
		return fieldsMap;
	}
	
	private static void addFields(int depth, FieldMap fieldMap, Map<String, String> map) throws Exception {
		Iterator<Field<?>> iterator = fieldMap.iterator();
		while (iterator.hasNext()) {
			Field<?> field = iterator.next();
			// A group's count tag, if the iterator lists it, is overwritten by the group string
			// below.
			map.put(String.valueOf(field.getTag()), fieldMap.getString(field.getTag()));
		}
		
		Iterator<Integer> groupsIterator = fieldMap.groupKeyIterator();
		while (groupsIterator.hasNext()) {
			Integer groupsCountTag = groupsIterator.next();
			// One Group is reused: getGroup copies entry i into it. Entries are numbered from 1,
			// and the loop ends at the first missing index.
			Group group = new Group(groupsCountTag, 0);
			int i = 1;
			StringBuffer groupStr = new StringBuffer();
			while (fieldMap.hasGroup(i, groupsCountTag)) {
				fieldMap.getGroup(i, group);
				Map<String, String> groupMap = new HashMap<String, String>();
				addFields(depth + 2, group, groupMap);
				i += 1;
				groupStr.append(SerializationHelper.createMessageFromMap(groupMap, SEPARATORS[depth + 1]));
				// A separator follows every entry, including the last, giving "E1@2@E2@2@" at
				// depth 0.
				groupStr.append(SEPARATORS[depth]);
			}
			// A group with no entries is stored as an empty string, which the fill treats as count
			// 0.
			map.put(String.valueOf(groupsCountTag), groupStr.toString());
		}
	}
	
	public static void fillMessageFromMap(Message message, Map<String, String> fieldsMap, DataDictionary dataDictionary, ParseStopper ... parseStoppers) throws Exception {
		
		// The type drives isMsgField and group lookups; a map without tag 35 gives null here.
		final String msgType = fieldsMap.get(String.valueOf(35));
		
		addFieldsToMessage(0, message.getHeader(), fieldsMap, dataDictionary, dataDictionary, msgType, new Validator() {
			@Override
			public boolean isValid(int key) {
				return dataDictionary.isHeaderField(key);
			}

			@Override
			public boolean shouldStopParsingAfter(int key, String valStr) {
				return shouldStopParsingAfterInner(key, valStr, parseStoppers);
			}
		});
		
		addFieldsToMessage(0, message, fieldsMap, dataDictionary, dataDictionary, msgType, new Validator() {
			@Override
			public boolean isValid(int key) {
				return dataDictionary.isMsgField(msgType, key);
			}

			@Override
			public boolean shouldStopParsingAfter(int key, String valStr) {
				return shouldStopParsingAfterInner(key, valStr, parseStoppers);
			}
		});
		
		addFieldsToMessage(0, message.getTrailer(), fieldsMap, dataDictionary, dataDictionary, msgType, new Validator() {
			@Override
			public boolean isValid(int key) {
				return dataDictionary.isTrailerField(key);
			}

			@Override
			public boolean shouldStopParsingAfter(int key, String valStr) {
				return shouldStopParsingAfterInner(key, valStr, parseStoppers);
			}
		});
		
	}
	
	/**
	 * Header and trailer are checked and typed against the transport dictionary, and the body
	 * against the application dictionary.
	 */
	public static void fillMessageFromMap(Message message, Map<String, String> fieldsMap, 
			final DataDictionary transportDictionary, final DataDictionary dataDictionary, ParseStopper ... parseStoppers) throws Exception {

		final String msgType = fieldsMap.get(String.valueOf(35));
		
		addFieldsToMessage(0, message.getHeader(), fieldsMap, transportDictionary, transportDictionary, msgType, new Validator() {
			@Override
			public boolean isValid(int key) {
				return transportDictionary.isHeaderField(key);
			}

			@Override
			public boolean shouldStopParsingAfter(int key, String valStr) {
				return shouldStopParsingAfterInner(key, valStr, parseStoppers);
			}
		});
		
		addFieldsToMessage(0, message, fieldsMap, dataDictionary, dataDictionary, msgType, new Validator() {
			@Override
			public boolean isValid(int key) {
				return dataDictionary.isMsgField(msgType, key);
			}

			@Override
			public boolean shouldStopParsingAfter(int key, String valStr) {
				return shouldStopParsingAfterInner(key, valStr, parseStoppers);
			}
		});
		
		addFieldsToMessage(0, message.getTrailer(), fieldsMap, transportDictionary, transportDictionary, msgType, new Validator() {
			@Override
			public boolean isValid(int key) {
				return transportDictionary.isTrailerField(key);
			}

			@Override
			public boolean shouldStopParsingAfter(int key, String valStr) {
				return shouldStopParsingAfterInner(key, valStr, parseStoppers);
			}
		});
		
	}

	/**
	 * Returns true once any stopper matches; a null or empty array gives false.
	 */
	private static boolean shouldStopParsingAfterInner(int key, String valStr, ParseStopper... parseStoppers) {
		if (parseStoppers != null) {
			for (ParseStopper parseStopper : parseStoppers) {
				if (parseStopper.shouldStopParsingAfter(key, valStr)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * typeDictionary supplies field types at every depth. groupDictionary decides which keys are
	 * groups and how they are laid out; on recursion it switches to the group's own dictionary.
	 * Keys are visited in the map's iteration order, which also decides where a stop falls.
	 */
	private static void addFieldsToMessage(final int depth, FieldMap fieldMap, Map<String, String> map, final DataDictionary typeDictionary, final DataDictionary groupDictionary, final String msgType, Validator validator) throws Exception {

		for (String keyStr : map.keySet()) {
			// Keys must be numeric, or parseInt throws.
			final int key = Integer.parseInt(keyStr);
			if (!validator.isValid(key)) {
				continue;
			}
			
			String valueStr = map.get(keyStr);
			final FieldType fieldTypeEnum = typeDictionary.getFieldType(key);

			if (!groupDictionary.isGroup(msgType, key)) {
				if (fieldTypeEnum.getJavaType() == String.class) {
					fieldMap.setField(new StringField(key, valueStr));
				} else if (fieldTypeEnum.getJavaType() == Integer.class) {
					fieldMap.setField(new IntField(key, Integer.parseInt(valueStr)));
				} else if (fieldTypeEnum.getJavaType() == Double.class || fieldTypeEnum.getJavaType() == BigDecimal.class) {
					fieldMap.setField(new DoubleField(key, Double.parseDouble(valueStr)));
				} else if (fieldTypeEnum.getJavaType() == Character.class) {
					fieldMap.setField(new CharField(key, valueStr.charAt(0)));
				} else if (fieldTypeEnum.getJavaType() == Boolean.class) {
					fieldMap.setField(new BooleanField(key, parseBoolean(valueStr)));
				} else if (fieldTypeEnum == FieldType.UTCTIMEONLY) {
					UtcTimeOnlyField field = new UtcTimeOnlyField(key);
					// "12:30:45.123" is 12 characters long and uses the millisecond pattern; any
					// other length is parsed to whole seconds.
					String pattern = valueStr.length() == 12 ? "HH:mm:ss.SSS" : "HH:mm:ss";
					field.setValue(DateUtils.stringToDate(pattern, valueStr));
					fieldMap.setField(field);
				} else if (fieldTypeEnum == FieldType.UTCDATEONLY) {
					UtcDateOnlyField field = new UtcDateOnlyField(key);
					field.setValue(DateUtils.stringToDate("yyyyMMdd", valueStr));
					fieldMap.setField(field);
				} else if (fieldTypeEnum.getJavaType() == Date.class) {
					UtcTimeStampField field = new UtcTimeStampField(key);
					field.setValue(UtcTimestampConverter.convert(valueStr));
					fieldMap.setField(field);
				} else {
					// Types matched by no branch are printed and left unset.
					System.out.println(fieldTypeEnum.getJavaType().getName());
				}
			} else {
				// "0", or the blank string written for an empty group, sets the count to 0 and
				// adds no entries.
				if (valueStr.equals("0") || valueStr.trim().length() <= 0) { 
					fieldMap.setField(new IntField(key, 0));
				} else {
					// At depth 0, "E1@2@E2@2@" splits into two entries because split drops the
					// trailing empty string; each entry is then split into fields on
					// SEPARATORS[1].
					String[] groupsStrArr = valueStr.split(SEPARATORS[depth]);
					for (String groupStr : groupsStrArr) {
						Map<String, String> groupFieldsMap = SerializationHelper.createMapFromMessage(groupStr, SEPARATORS[depth + 1]);
						DataDictionary.GroupInfo groupInfo = groupDictionary.getGroup(msgType, key);
						DataDictionary newGroupDictionary = groupInfo.getDataDictionary();
						Group group = new Group(key, groupInfo.getDelimiterField(), newGroupDictionary.getOrderedFields());
						// Nested fields are accepted if the type dictionary knows them and never
						// stop the parse; depth+2 matches the serializer.
						addFieldsToMessage(depth+2, group, groupFieldsMap, typeDictionary, newGroupDictionary, msgType, new Validator() {
							@Override
							public boolean isValid(int keyToValidate) {
								return typeDictionary.isField(keyToValidate);
							}

							@Override
							public boolean shouldStopParsingAfter(int key, String valStr) {
								return false;
							}
						});
						// addGroup appends, so entries keep their serialized order.
						fieldMap.addGroup(group);
					}
				}
			}
			
			// The check comes after the key is applied, so the stopping key itself is set.
			if (validator.shouldStopParsingAfter(key, valueStr)) {
				break;
			}
		}
	}
	
	private static Boolean parseBoolean(String valueStr) {
		// "true" in any case, or any value starting with y or Y, gives true; "N" gives false.
		return Boolean.parseBoolean(valueStr) || valueStr.toLowerCase().charAt(0) == 'y';
	}
	
	/**
	 * Return true to stop filling the current section after the given key.
	 */
	public static interface ParseStopper {
		public boolean shouldStopParsingAfter(int key, String valStr);
	}
	
	/**
	 * Adds a filter deciding which tags belong to the section being filled.
	 */
	private interface Validator extends ParseStopper {
		
		public boolean isValid(int key);
		
	}

}
