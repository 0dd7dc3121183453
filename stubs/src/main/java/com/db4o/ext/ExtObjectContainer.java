package com.db4o.ext;

import com.db4o.config.Configuration;

/**
 * Stands in for db4o's ExtObjectContainer: gives access to the container's configuration.
 */
public class ExtObjectContainer {

	private final Configuration configuration;

	public ExtObjectContainer(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration configure() {
		return configuration;
	}
}
