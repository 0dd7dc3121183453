/*
 * Loads classpath resources and property files through the current thread's context class loader
 * or the file system, and turns read failures into RuntimeExceptions that name the resource. Both
 * property readers load a java.util.Properties and pass it to propertiesToMap, which copies it
 * into an ImmutableMap, so callers get a map they cannot change.
 */
package com.dalrolio.capital.util;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public abstract class ResourceUtil {
    /**
     * The lookup goes through the calling thread's context class loader rather than this class's
     * own loader, and a missing resource yields null.
     */
    public static InputStream readFromClasspath(String propName) {
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(propName);
    }

    public static URL readURLFromClasspath(String propName) {
        return Thread.currentThread().getContextClassLoader().getResource(propName);
    }

    public static String readFileFromClasspath(String propName) {
        try {
            return IOUtils.toString(readFromClasspath(propName));
        } catch (IOException e) {
            throw new RuntimeException("Can't read from classpath: " + propName, e);
        }
    }

    /**
     * @return immutable
     */
    public static Map<String, String> readPropertiesFromClasspath(String propName) {
        InputStream stream = readFromClasspath(propName);
        Properties properties = new Properties();
        try {
            properties.load(stream);
        } catch (IOException e) {
            throw new RuntimeException("Can't read from classpath: " + propName, e);
        } finally {
            // This runs on success and on failure alike, so the stream opened above is always
            // closed here and callers never hold it.
            IOUtils.closeQuietly(stream);
        }

        return propertiesToMap(properties);
    }

    public static Map<String, String> readPropertiesFromFileSystem(String propName) {
        Properties p = new Properties();
        FileInputStream is = null;
        try {
            is = FileUtils.openInputStream(new File(propName));
            p.load(is);
        } catch (IOException e) {
            throw new RuntimeException("Can't read from: " + propName, e);
        } finally {
            // is stays null when openInputStream fails, for example on a missing file or a
            // directory, and closeQuietly skips a null stream.
            IOUtils.closeQuietly(is);
        }
        return propertiesToMap(p);
    }

    private static Map<String, String> propertiesToMap(Properties p) {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        // Properties read from a stream hold only String keys and values, so the casts hold, and
        // its keys are unique, so the builder never meets a duplicate key.
        for (Map.Entry<Object, Object> entry : p.entrySet()) {
            builder.put((String)entry.getKey(), (String)entry.getValue());
        }
        return builder.build();
    }
}
