package com.db4o;

import com.db4o.config.Configuration;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseFileLockedException;
import com.db4o.ext.Db4oException;
import com.db4o.ext.Db4oIOException;
import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Query;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for db4o's EmbeddedObjectContainer: an object store kept in one file. Stored objects
 * (whole graphs, no Serializable needed) are written to the file as XML on commit and on close and
 * read back when the file is opened again. The file is locked while open, so opening it a second
 * time fails with DatabaseFileLockedException.
 */
public class EmbeddedObjectContainer {

	private final String fileName;
	private final Configuration configuration = new Configuration();
	private RandomAccessFile file;
	private FileLock fileLock;
	private String storedXml;
	private List<Object> objects;
	private boolean changed;

	EmbeddedObjectContainer(String fileName) {
		this.fileName = fileName;
		try {
			file = new RandomAccessFile(fileName, "rw");
			try {
				fileLock = file.getChannel().tryLock();
			} catch (OverlappingFileLockException e) {
				fileLock = null;
			}
			if (fileLock == null) {
				file.close();
				throw new DatabaseFileLockedException(fileName);
			}
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			storedXml = new String(bytes, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new Db4oIOException(fileName, e);
		}
	}

	public ExtObjectContainer ext() {
		return new ExtObjectContainer(configuration);
	}

	public synchronized void store(Object obj) {
		List<Object> stored = objects();
		if (!containsSame(stored, obj)) {
			stored.add(obj);
		}
		changed = true;
	}

	public synchronized void delete(Object obj) {
		List<Object> stored = objects();
		for (int i = 0; i < stored.size(); i++) {
			if (stored.get(i) == obj) {
				stored.remove(i);
				changed = true;
				return;
			}
		}
	}

	public synchronized <T> ObjectSet<T> query(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		for (Object obj : objects()) {
			if (clazz.isInstance(obj)) {
				result.add(clazz.cast(obj));
			}
		}
		return new ObjectSet<T>(result);
	}

	public Query query() {
		return new Query(this);
	}

	public synchronized void commit() {
		checkOpen();
		if (!changed) {
			return;
		}
		try {
			// The file holds XML, which db4o cannot read, so files do not pass between this stub
			// and db4o.
			String xml = xstream().toXML(objects);
			byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
			file.setLength(0);
			file.write(bytes);
			file.getFD().sync();
			storedXml = xml;
			changed = false;
		} catch (IOException e) {
			throw new Db4oIOException(fileName, e);
		}
	}

	/**
	 * Drops what was stored or deleted since the last commit.
	 */
	public synchronized void rollback() {
		checkOpen();
		objects = null;
		changed = false;
	}

	/**
	 * Commits what was stored and releases the file.
	 */
	public synchronized boolean close() {
		if (file == null) {
			return false;
		}
		try {
			commit();
		} finally {
			try {
				fileLock.release();
				file.close();
			} catch (IOException e) {
				throw new Db4oIOException(fileName, e);
			} finally {
				file = null;
			}
		}
		return true;
	}

	private void checkOpen() {
		if (file == null) {
			throw new DatabaseClosedException(fileName);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Object> objects() {
		checkOpen();
		if (objects == null) {
			if (storedXml.isEmpty()) {
				objects = new ArrayList<Object>();
			} else {
				try {
					objects = (List<Object>) xstream().fromXML(storedXml);
				} catch (RuntimeException e) {
					// db4o throws IncompatibleFileFormatException here; this stub throws a plain
					// Db4oException.
					throw new Db4oException("File format incompatible: " + fileName, e);
				}
			}
		}
		return objects;
	}

	private XStream xstream() {
		XStream xstream = new XStream();
		xstream.addPermission(AnyTypePermission.ANY);
		for (Map.Entry<String, String> rename : configuration.getRenames().entrySet()) {
			try {
				xstream.alias(rename.getKey(), Class.forName(rename.getValue()));
			} catch (ClassNotFoundException e) {
				// nothing stored can be read as a class that does not exist here
			}
		}
		return xstream;
	}

	private static boolean containsSame(List<Object> list, Object obj) {
		for (Object o : list) {
			if (o == obj) {
				return true;
			}
		}
		return false;
	}
}
