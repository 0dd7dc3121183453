package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for db4o's Configuration. The stand-in store always keeps and restores whole object
 * graphs, so the depth settings are accepted and have nothing to tune; class renames are applied
 * when stored objects are read.
 */
public class Configuration {

	private final Map<String, String> renames = new HashMap<String, String>();

	public void updateDepth(int depth) {
	}

	public void activationDepth(int depth) {
	}

	public void maxStackDepth(int depth) {
	}

	public ObjectClass objectClass(Object clazz) {
		String name = clazz instanceof Class ? ((Class<?>) clazz).getName() : String.valueOf(clazz);
		return new ObjectClass(name, renames);
	}

	public Map<String, String> getRenames() {
		return renames;
	}
}
