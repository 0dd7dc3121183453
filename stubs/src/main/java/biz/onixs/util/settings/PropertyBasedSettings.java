package biz.onixs.util.settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stands in for OnixS's PropertyBasedSettings: settings read from a properties file, looked up
 * first as a file path and then on the class path.
 */
public class PropertyBasedSettings {

	private final Properties properties = new Properties();

	public PropertyBasedSettings(String fileName) {
		try {
			InputStream in = new java.io.File(fileName).isFile() ? new FileInputStream(fileName)
					: PropertyBasedSettings.class.getClassLoader().getResourceAsStream(fileName);
			if (in == null) {
				throw new IllegalArgumentException("Settings file not found: " + fileName);
			}
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read settings file " + fileName, e);
		}
	}

	public boolean isDefined(String key) {
		return properties.containsKey(key);
	}

	/**
	 * Null when the key is not defined.
	 */
	public String getString(String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}

	public boolean getBoolean(String key) {
		String value = getString(key);
		return "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value);
	}
}
