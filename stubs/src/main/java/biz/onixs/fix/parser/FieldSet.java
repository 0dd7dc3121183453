package biz.onixs.fix.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quickfix.DataDictionary;
import quickfix.FieldMap;
import quickfix.FieldNotFound;

/**
 * Tag values and repeating groups of a message or of one group instance, in the order they were set.
 */
class FieldSet {

	private final Map<Integer, String> values = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();

	String get(int tag) {
		Group group = groups.get(tag);
		return group != null ? String.valueOf(group.getNumberOfInstances()) : values.get(tag);
	}

	/**
	 * A null value removes the tag.
	 */
	void set(int tag, String value) {
		groups.remove(tag);
		if (value == null) {
			values.remove(tag);
		} else {
			values.put(tag, value);
		}
	}

	boolean contains(int tag) {
		return values.containsKey(tag) || groups.containsKey(tag);
	}

	Group getGroup(int tag) {
		return groups.get(tag);
	}

	Group setGroup(int tag, int count) {
		values.remove(tag);
		Group group = new Group(tag, count);
		groups.put(tag, group);
		return group;
	}

	FieldSet copy() {
		FieldSet copy = new FieldSet();
		copy.values.putAll(values);
		for (Map.Entry<Integer, Group> entry : groups.entrySet()) {
			copy.groups.put(entry.getKey(), entry.getValue().copy());
		}
		return copy;
	}

	/**
	 * Tags in the order they were first set, values before groups; a group instance's fields are
	 * written in this order when the dictionary does not know the group.
	 */
	int[] order() {
		List<Integer> tags = new ArrayList<Integer>(values.keySet());
		tags.addAll(groups.keySet());
		int[] order = new int[tags.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = tags.get(i);
		}
		return order;
	}

	Map<Integer, String> values() {
		return values;
	}

	/**
	 * Writes the groups into a QuickFIX/J field map, shaping each as the dictionary describes it.
	 */
	void writeGroups(FieldMap target, String msgType, DataDictionary dictionary) {
		for (Group group : groups.values()) {
			DataDictionary.GroupInfo info = dictionary == null ? null : dictionary.getGroup(msgType, group.getTag());
			for (int i = 0; i < group.getNumberOfInstances(); i++) {
				FieldSet instance = group.instance(i);
				int[] order = info != null ? info.getDataDictionary().getOrderedFields() : group.instance(0).order();
				int delimiter = info != null ? info.getDelimiterField() : (order.length > 0 ? order[0] : group.getTag());
				quickfix.Group fixGroup = new quickfix.Group(group.getTag(), delimiter, order);
				for (Map.Entry<Integer, String> value : instance.values.entrySet()) {
					fixGroup.setString(value.getKey(), value.getValue());
				}
				instance.writeGroups(fixGroup, msgType, info != null ? info.getDataDictionary() : null);
				target.addGroup(fixGroup);
			}
		}
	}

	/**
	 * Reads the fields and groups of a parsed QuickFIX/J field map.
	 */
	void read(FieldMap source) {
		java.util.Iterator<quickfix.Field<?>> fields = source.iterator();
		while (fields.hasNext()) {
			int tag = fields.next().getTag();
			if (source.hasGroup(tag)) {
				List<quickfix.Group> fixGroups = source.getGroups(tag);
				Group group = setGroup(tag, fixGroups.size());
				for (int i = 0; i < fixGroups.size(); i++) {
					group.instance(i).read(fixGroups.get(i));
				}
			} else {
				try {
					values.put(tag, source.getString(tag));
				} catch (FieldNotFound e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
