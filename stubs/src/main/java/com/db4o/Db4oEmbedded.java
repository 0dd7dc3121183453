package com.db4o;

/**
 * Stands in for db4o's Db4oEmbedded: opens an embedded object store held in one file.
 */
public class Db4oEmbedded {

	public static EmbeddedObjectContainer openFile(String fileName) {
		return new EmbeddedObjectContainer(fileName);
	}
}
