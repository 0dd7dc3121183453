/*
 * Holds a repeating group as a list of field sets, one per instance, each addressed by index and
 * copied instance by instance.
 */
package biz.onixs.fix.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for OnixS's repeating group: a number of instances, each holding tag values and
 * nested groups, addressed by instance index.
 */
public class Group {

	private final int tag;
	private final List<FieldSet> instances = new ArrayList<FieldSet>();

	Group(int tag, int count) {
		this.tag = tag;
		for (int i = 0; i < count; i++) {
			instances.add(new FieldSet());
		}
	}

	int getTag() {
		return tag;
	}

	FieldSet instance(int index) {
		return instances.get(index);
	}

	public int getNumberOfInstances() {
		return instances.size();
	}

	public String get(int tag, int index) {
		return instances.get(index).get(tag);
	}

	public boolean contains(int tag, int index) {
		return instances.get(index).contains(tag);
	}

	public Group set(int tag, int index, String value) {
		instances.get(index).set(tag, value);
		return this;
	}

	public Group set(int tag, int index, long value) {
		return set(tag, index, Message.format(value));
	}

	public Group set(int tag, int index, double value) {
		return set(tag, index, Message.format(value));
	}

	public Group set(int tag, int index, char value) {
		return set(tag, index, String.valueOf(value));
	}

	public Group getGroup(int tag, int index) {
		return instances.get(index).getGroup(tag);
	}

	public Group setGroup(int tag, int index, int count) {
		return instances.get(index).setGroup(tag, count);
	}

	Group copy() {
		Group copy = new Group(tag, 0);
		for (FieldSet instance : instances) {
			copy.instances.add(instance.copy());
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		appendTo(text);
		return text.toString();
	}

	void appendTo(StringBuilder text) {
		text.append(tag).append('=').append(instances.size());
		for (FieldSet instance : instances) {
			for (int t : instance.order()) {
				Group nested = instance.getGroup(t);
				text.append(Message.SOH);
				if (nested != null) {
					nested.appendTo(text);
				} else {
					text.append(t).append('=').append(instance.get(t));
				}
			}
		}
	}
}
