package com.db4o.ext;

/**
 * Stands in for db4o's Db4oException.
 */
public class Db4oException extends RuntimeException {

	public Db4oException(String message) {
		super(message);
	}

	public Db4oException(String message, Throwable cause) {
		super(message, cause);
	}
}
