package com.db4o.ext;

/**
 * Stands in for db4o's DatabaseFileLockedException.
 */
public class DatabaseFileLockedException extends Db4oException {

	public DatabaseFileLockedException(String message) {
		super(message);
	}
}
