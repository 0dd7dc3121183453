package com.dalrolio.capital.util;

import com.dalrolio.capital.model.exception.PlatformException;

import java.io.File;
import java.lang.reflect.Field;

public abstract class LibraryUtil {

	public static void loadLibraryOnRuntime(File file) {
		if (file.exists()) {
			String path = file.getAbsoluteFile().getParent();
			String name = file.getName();
			// Cuts at the first dot, so "foo.bar.so" becomes "foo".
			name = name.substring(0, name.indexOf('.'));
			// System.loadLibrary adds the platform prefix itself, so drop it from the file name.
			if (name.startsWith("lib") && System.mapLibraryName("").startsWith("lib")) {
				name = name.substring(3);
			}
			loadLibraryOnRuntime(path, name);
		}
		else {
			throw new PlatformException("library file not exists " + file.getAbsolutePath());
		}
	}

	/**
	 * loads the lib, note that there is no *.dll or *.so extension, the method
	 * should handle that.
	 * 
	 * @param libraryPath
	 *            the directory containing the library/dll file.
	 * @param libraryName
	 */
	public static void loadLibraryOnRuntime(String libraryPath, String libraryName) {
		try {
			Class clazz = ClassLoader.class;

			// Clearing sys_paths makes the ClassLoader reread java.library.path on the next load,
			// so the new path takes effect.
			Field field = clazz.getDeclaredField("sys_paths");
			boolean accessible = field.isAccessible();
			if (!accessible) {
				field.setAccessible(true);
			}

			final Object original = field.get(clazz);
			field.set(clazz, null);

			// The finally puts the cached paths and accessibility back even if loading fails;
			// java.library.path itself is left changed.
			try {
				System.setProperty("java.library.path", libraryPath);
				System.loadLibrary(libraryName);
			}
			finally {
				field.set(clazz, original);
				field.setAccessible(accessible);
			}
		}
		catch (Exception ex) {
			throw new PlatformException("could not load library on runtime", ex);
		}
	}

}
