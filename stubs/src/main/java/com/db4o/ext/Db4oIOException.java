package com.db4o.ext;

/**
 * Stands in for db4o's Db4oIOException.
 */
public class Db4oIOException extends Db4oException {

	public Db4oIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
