/*
 * Gets a provider for one file on this thread and on a single-thread executor, releases it from
 * the executor's thread, then checks that this thread's connection still answers a query before
 * releasing its own.
 */
package com.dorrovan.mmm.utils.db4o;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class DB4OConnectionProviderTest {

    @Test
    public void anotherThreadReleasingLeavesTheConnectionOpenForThisOne() throws Exception {
        final File file = File.createTempFile("provider", ".db4");
        // Only the unique path is wanted, so the empty file is deleted and the path names no
        // existing file.
        file.delete();
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            DB4OConnectionProvider mine = DB4OConnectionProvider.getInstance(file.getPath());
            other.submit(() -> DB4OConnectionProvider.getInstance(file.getPath())).get();
            other.submit(() -> DB4OConnectionProvider.releaseInstance(file.getPath())).get();

            mine.getConnection().query(String.class);
            DB4OConnectionProvider.releaseInstance(file.getPath());
        } finally {
            other.shutdown();
            file.delete();
        }
    }
}
