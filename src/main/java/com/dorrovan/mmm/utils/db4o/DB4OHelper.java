/*
 * Static helpers that read and write objects in db4o files. Each file is reached through a
 * DB4OConnectionProvider instance keyed by its file name. Every operation gets that instance,
 * works on its EmbeddedObjectContainer, and releases the instance in a finally block. The
 * exception is load with releaseInstance false, which leaves the release to the caller. Failures
 * are logged rather than thrown and show up as a null or false result. Saves replace all stored
 * objects of the affected classes within one commit, and roll back if that commit is not reached.
 * A "File format incompatible" error closes the container and deletes the file.
 */
package com.dorrovan.mmm.utils.db4o;

import com.db4o.EmbeddedObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseFileLockedException;
import com.db4o.ext.Db4oException;
import com.db4o.ext.Db4oIOException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DB4OHelper {
	
	private static final Logger log = Logger.getLogger(DB4OHelper.class);
	
	/**
	 * Loads one object and always releases the provider instance afterwards.
	 */
	public static <T> T load(String fileName, Class<T> tClass) {
		return load(fileName, tClass, true);
	}
	
	/**
	 * Returns the first stored object of tClass. It returns null when none exist or when any
	 * exception is caught. With releaseInstance false, the instance for fileName is not released
	 * here.
	 */
	public static <T> T load(String fileName, Class<T> tClass, boolean releaseInstance) {
		try {
			EmbeddedObjectContainer db = DB4OConnectionProvider.getInstance(fileName).getConnection();
			ObjectSet<T> query = db.query(tClass);
			if (query.hasNext()) {
				return query.next();
			}
		}
		catch(DatabaseFileLockedException e) {
			log.error("Can't load from file " + fileName + " - file is locked");
		}
		catch(Db4oIOException e) {
			if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
				log.error("Can't load from file " + fileName + " - file does not exist");
			} else {
				log.error("Can't load from file " + fileName, e);
			}
		} 
		catch(Db4oException e) {
			// The format-mismatch case is found only by the message text; tryToCloseFile then
			// deletes the file.
			if (e.getMessage() != null && e.getMessage().contains("File format incompatible") ) {
				log.error("Can't load from file " + fileName + " :: " + e.getMessage());
				tryToCloseFile(fileName);
			} else {
				log.error("Can't load from file " + fileName, e);
			}
		} 
		catch(Exception ex){
			log.error("Can't load from file " + fileName, ex);
		} 
		finally {
			// This runs after the return at the query too, so the object is read before the
			// instance is released.
			if (releaseInstance) {
				DB4OConnectionProvider.releaseInstance(fileName);
			}
		}
		return null;
	}
	
	/**
	 * Replaces stored data. It clears every object of objToSave's runtime class and of each class
	 * in classesToDelete, stores objToSave, then commits once. It returns true only after the
	 * commit succeeds. A null objToSave fails at getClass, is logged and gives false.
	 */
	public static <T> boolean save(String fileName, T objToSave, Class... classesToDelete) {
		DB4OConnectionProvider instance = null;
		boolean committed = false;
		try {
			instance = DB4OConnectionProvider.getInstance(fileName);
			
			// delete stored objects of the saved class and of the given extra classes before storing
			instance.clearDBFromObjectsNoCommit(objToSave.getClass());
			// This is null only if a caller passes an explicit null array; no varargs gives an
			// empty array.
			if (classesToDelete != null) {
				for (Class toDelete : classesToDelete) {
					instance.clearDBFromObjectsNoCommit(toDelete);
				}
			}
			
			EmbeddedObjectContainer db = instance.getConnection();
			db.store(objToSave);
			db.commit();
			// Tells the finally block that nothing needs undoing.
			committed = true;
			return true;
		}
		catch(DatabaseFileLockedException e) {
			log.error("Can't save to file " + fileName + " - file is locked");
		}
		catch(Db4oException e) {
			if (e.getMessage() != null && e.getMessage().contains("File format incompatible") ) {
				log.error("Can't save to file " + fileName + " :: " + e.getMessage());
				tryToCloseFile(fileName);
			} else if (e instanceof DatabaseClosedException) {
				log.error("Connection closed. Can't save to file " + fileName);
			} else {
				log.error("Can't save to file " + fileName, e);
			}
		}
		catch(Exception ex){
			log.error("Can't save to file " + fileName, ex);
		} finally {
			// instance is null only when getInstance itself threw. Otherwise the rollback undoes
			// the uncommitted deletions so old data stays intact.
			if (instance != null && !committed) {
				try {
					instance.getConnection().rollback();
				} catch(Exception e) {
					log.error("Can't roll back changes to file " + fileName, e);
				}
			}
			// Released on success and on failure alike.
			DB4OConnectionProvider.releaseInstance(fileName);
		}
		
		return false;
	}
	
	/**
	 * Returns every stored object of tClass, or an empty list if there are none. It returns null
	 * after any caught error, so callers can tell an empty file from a failed read.
	 */
	public static <T> List<T> loadList(String fileName, Class<T> tClass) {
		try {
			List<T> toReturn = new ArrayList<T>();
			EmbeddedObjectContainer db = DB4OConnectionProvider.getInstance(fileName).getConnection();
			ObjectSet<T> query = db.query(tClass);
			while (query.hasNext()) {
				toReturn.add(query.next());
			}
			return toReturn;
		}
		catch(DatabaseFileLockedException e) {
			log.error("Can't load from file " + fileName + " - file is locked");
		}
		catch(Db4oIOException e) {
			if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
				log.error("Can't load from file " + fileName + " - file does not exist");
			} else {
				log.error("Can't load from file " + fileName, e);
			}
		}  catch(Db4oException e) {
			if (e.getMessage() != null && e.getMessage().contains("File format incompatible") ) {
				log.error("Can't save to file " + fileName + " :: " + e.getMessage());
				tryToCloseFile(fileName);
			} else {
				log.error("Can't save to file " + fileName, e);
			}
		} catch(Exception e){
			log.error("Can't load from file " + fileName, e);
		} finally {
			DB4OConnectionProvider.releaseInstance(fileName);
		}
		return null;
	}
	
	/**
	 * Same replace-then-commit steps as save, applied to every element of listToSave. Nothing is
	 * returned, so failures show only in the log. A null list throws at the loop and is logged.
	 */
	public static <T> void saveList(String fileName, List<T> listToSave, Class<T> clazz) {
		DB4OConnectionProvider instance = null;
		boolean committed = false;
		try {
			instance = DB4OConnectionProvider.getInstance(fileName);
			instance.clearDBFromObjectsNoCommit(clazz);
			EmbeddedObjectContainer db = instance.getConnection();
			for (T t : listToSave) {
				db.store(t);
			}
			db.commit();
			committed = true;
		} 
		catch(DatabaseFileLockedException e) {
			log.error("Can't save list to file " + fileName + " - file is locked");
		}
		catch(Db4oException e) {
			if (e.getMessage() != null && e.getMessage().contains("File format incompatible") ) {
				log.error("Can't save list to file " + fileName + " :: " + e.getMessage());
				tryToCloseFile(fileName);
			} else if (e instanceof DatabaseClosedException) {
				log.error("Connection closed. Can't save list to file " + fileName);
			} else {
				log.error("Can't save list to file " + fileName, e);
			}
		}
		catch(Exception ex){
			log.error("Can't save to file " + fileName, ex);
		} finally {
			if (instance != null && !committed) {
				try {
					instance.getConnection().rollback();
				} catch(Exception e) {
					log.error("Can't roll back changes to file " + fileName, e);
				}
			}
			DB4OConnectionProvider.releaseInstance(fileName);
		}
	}
	
	/**
	 * Closes the container, then deletes the file. Each step swallows its own exceptions, so the
	 * delete is still tried after a failed close. File.delete returns false rather than throwing,
	 * and then nothing is logged.
	 */
	private static void tryToCloseFile(String fileName) {
		try {
			DB4OConnectionProvider.getInstance(fileName).getConnection().close();
		} catch(Exception e) {}
		try {
			//on format incompatible, delete the old file
			boolean delete = new File(fileName).delete();
			if (delete) {
				log.info("File was deleted because of db4 load/save error: " + fileName);
			}
		} catch(Exception e) {}
	}
	
	public static void main(String[] args) {
		String fileName = "D:/Dev/SPSectors-Dev/SavedData/IndexTradesContainer.SP_CONSUMER_DISCRETIONARY.db4";
		DB4OConnectionProvider instance = DB4OConnectionProvider.getInstance(fileName);
		// A query with no constraints returns every object stored in the file, which is printed
		// with its class.
		for (Object o : instance.getConnection().query().execute()) {
			System.out.println(o);
			System.out.println(o.getClass());
		}
	}
}
