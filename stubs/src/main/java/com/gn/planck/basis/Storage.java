package com.gn.planck.basis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for PlanckDB's Storage, the client entry to the graph store. The store is held in this
 * process: every Storage sees the same schemas, so what one user writes the others read.
 */
public class Storage {

	private static final Map<String, Schema> schemas = new ConcurrentHashMap<String, Schema>();

	public static Storage create() {
		return new Storage();
	}

	public Schema loginOrCreateSchema(String name, String description) {
		Schema schema = schemas.get(name);
		if (schema == null) {
			synchronized (schemas) {
				schema = schemas.get(name);
				if (schema == null) {
					schema = new Schema(name);
					schemas.put(name, schema);
				}
			}
		}
		return schema;
	}
}
