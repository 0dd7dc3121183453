package com.db4o.ext;

/**
 * Stands in for db4o's DatabaseClosedException.
 */
public class DatabaseClosedException extends Db4oException {

	public DatabaseClosedException(String message) {
		super(message);
	}
}
