package com.db4o.config;

import java.util.Map;

/**
 * Stands in for db4o's ObjectClass: per-class configuration, here only the renaming of a stored class.
 */
public class ObjectClass {

	private final String storedName;
	private final Map<String, String> renames;

	ObjectClass(String storedName, Map<String, String> renames) {
		this.storedName = storedName;
		this.renames = renames;
	}

	/**
	 * Objects stored under the old class name are read as the class named here.
	 */
	public void rename(String newName) {
		renames.put(storedName, newName);
	}
}
