/*
 * Records one message's fields and groups in wire order, each with a required flag, under the
 * message's numeric ID and name as filled by Dictionary.
 */
package com.dorrovan.mmm.api.binaryfix.schema;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Specifies the contents of messages defined in this version of the protocol
 */
public class MessageSchema {
	public final int key;
	public final String name;
	public final List<AbstractFieldSchema> fieldSchemasList = new LinkedList<AbstractFieldSchema>();
	public final Map<Integer, Boolean> requiredMap = new HashMap<Integer, Boolean>();
	public Integer blockLength = null;

	public MessageSchema(int key, String name) {
		this.key = key;
		this.name = name;
	}
	
	/**
	 * A schema added twice appears twice in the list, while requiredMap keeps the last flag for
	 * that key.
	 */
	public void add(AbstractFieldSchema fieldSchema, boolean isRequired) {
		fieldSchemasList.add(fieldSchema);
		requiredMap.put(fieldSchema.key, isRequired);
	}
	
	public boolean isRequired(int key) {
		Boolean isRequired = requiredMap.get(key);
		// A key never added counts as not required.
		return null != isRequired ? isRequired.booleanValue() : false;
	}
}
