package com.db4o.defragment;

/**
 * Stands in for db4o's DefragmentConfig: the file to defragment and where its backup goes.
 */
public class DefragmentConfig {

	private final String origPath;
	private final String backupPath;

	public DefragmentConfig(String origPath, String backupPath) {
		this.origPath = origPath;
		this.backupPath = backupPath;
	}

	public String origPath() {
		return origPath;
	}

	public String backupPath() {
		return backupPath;
	}
}
