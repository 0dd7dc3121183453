/*
 * Stand-in for com.jniwrapper.DefaultLibraryLoader of the commercial JNIWrapper library (no registry serves it).
 * Stand-in libraries are not looked up on disk, so an added search path has no use.
 */
package com.jniwrapper;

public class DefaultLibraryLoader {

    private static final DefaultLibraryLoader instance = new DefaultLibraryLoader();

    public static DefaultLibraryLoader getInstance() {
        return instance;
    }

    public void addPath(String path) {
    }
}
