package biz.onixs.fix.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quickfix.DataDictionary;
import quickfix.FieldMap;
import quickfix.FieldType;

/**
 * Part of the stand-in for OnixS's FIX parser: the tag values and repeating groups of a message or
 * of one group instance, in the order they were set.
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
	 * Reads tag=value fields from position pos on, taking repeating groups as the dictionary
	 * describes them; a group the dictionary does not describe for this message type (one whose
	 * count field is of NumInGroup type) starts each instance at its first tag, and its instances
	 * end where a tag repeats or, for the first, at a tag the enclosing level knows as its own.
	 * Stops at the first tag that belongs to the enclosing level; returns the position reached.
	 */
	int parse(List<String[]> fields, int pos, Level level) {
		while (pos < fields.size()) {
			int tag = Integer.parseInt(fields.get(pos)[0]);
			if (level.parent != null && (contains(tag) || !level.isMember(tag))) {
				return pos;
			}
			String value = fields.get(pos)[1];
			pos++;
			DataDictionary.GroupInfo info = level.groupDictionary == null ? null : level.groupDictionary.getGroup(level.msgType, tag);
			if (info != null || level.root.getFieldType(tag) == FieldType.NUMINGROUP) {
				Group group = setGroup(tag, Integer.parseInt(value));
				Level groupLevel = new Level(level, info);
				for (int i = 0; i < group.getNumberOfInstances() && pos < fields.size(); i++) {
					pos = group.instance(i).parse(fields, pos, groupLevel);
					groupLevel.learn(group.instance(i));
				}
			} else if (tag != 9 && tag != 10) {
				values.put(tag, value);
			}
		}
		return pos;
	}

	/**
	 * What a level of the message (the message itself or a group instance) is known to hold.
	 */
	static class Level {
		final DataDictionary root;
		final String msgType;
		final DataDictionary groupDictionary;
		final Level parent;
		final Set<Integer> members;

		Level(DataDictionary root, String msgType) {
			this.root = root;
			this.msgType = msgType;
			this.groupDictionary = root;
			this.parent = null;
			this.members = null;
		}

		Level(Level parent, DataDictionary.GroupInfo info) {
			this.root = parent.root;
			this.msgType = parent.msgType;
			this.groupDictionary = info == null ? null : info.getDataDictionary();
			this.parent = parent;
			this.members = new HashSet<Integer>();
		}

		boolean isMember(int tag) {
			if (groupDictionary != null) {
				return groupDictionary.isField(tag);
			}
			if (!members.isEmpty()) {
				return members.contains(tag);
			}
			return !parent.owns(tag);
		}

		private boolean owns(int tag) {
			if (parent == null) {
				return root.isMsgField(msgType, tag) || root.isHeaderField(tag) || root.isTrailerField(tag);
			}
			return groupDictionary != null ? groupDictionary.isField(tag) : members.contains(tag);
		}

		void learn(FieldSet instance) {
			if (groupDictionary == null && members.isEmpty()) {
				for (int tag : instance.order()) {
					members.add(tag);
				}
			}
		}
	}
}
