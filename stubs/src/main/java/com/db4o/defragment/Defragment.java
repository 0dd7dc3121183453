package com.db4o.defragment;

import com.db4o.Db4oEmbedded;
import com.db4o.EmbeddedObjectContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stands in for db4o's Defragment: moves the file to the backup path and writes its stored objects
 * afresh into the original path.
 */
public class Defragment {

	public static void defrag(DefragmentConfig config) throws IOException {
		File orig = new File(config.origPath());
		File backup = new File(config.backupPath());
		// Replaces an existing backup, where db4o throws instead.
		Files.move(orig.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
		EmbeddedObjectContainer from = Db4oEmbedded.openFile(config.backupPath());
		EmbeddedObjectContainer to = Db4oEmbedded.openFile(config.origPath());
		try {
			for (Object obj : from.query(Object.class)) {
				to.store(obj);
			}
		} finally {
			to.close();
			from.close();
		}
	}
}
