/*
 * Holds the ordered member schemas of a group together with a required flag per member key;
 * Dictionary fills it while reading a Group element, and the group reports itself as neither a
 * sequence nor a composite.
 */
package com.dorrovan.mmm.api.binaryfix.schema;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupFieldSchema extends AbstractFieldSchema {
	public List<AbstractFieldSchema> fieldSchemasList = new LinkedList<AbstractFieldSchema>();
	public Map<Integer, Boolean> requiredMap = new HashMap<Integer, Boolean>();

	public GroupFieldSchema(int key) {
		super(key);
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public boolean isSequence() {
		return false;
	}

	@Override
	public boolean isComposite() {
		return false;
	}

	/**
	 * The list keeps every member in order, but the map is keyed by member key, so a repeated key
	 * keeps only its last flag.
	 */
	public void add(AbstractFieldSchema fieldSchema, boolean isRequired) {
		fieldSchemasList.add(fieldSchema);
		requiredMap.put(fieldSchema.key, Boolean.valueOf(isRequired));
	}

	public boolean isRequired(int key) {
		Boolean isRequired = requiredMap.get(Integer.valueOf(key));
		// An unknown key counts as not required.
		return null != isRequired ? isRequired.booleanValue() : false;
	}
}
