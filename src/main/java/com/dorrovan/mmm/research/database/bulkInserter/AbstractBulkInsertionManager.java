/*
 * Base for strategies that load one recording folder into the database over a shared connection.
 * Subclasses implement insertRecording and can hand files to bulkInsertFiles.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import java.io.File;
import java.sql.Connection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractBulkInsertionManager {
    protected Connection connection;
    public static final String ROWDELIM = "\n";
    protected ThreadPoolExecutor bulkInserterPool;
    protected AtomicInteger biStarted;
    protected AtomicInteger biFinished;

    public AbstractBulkInsertionManager(Connection connection) {
        this.connection = connection;
    }

    protected abstract void insertRecording(File preBulk, final int recordingId, int lastAtomicChangeId) throws Exception;

    /**
     * A fresh FilesBulkInserter is needed for each call, because it shuts its executors down when
     * it finishes.
     */
    protected void bulkInsertFiles(File file, MatchReplacer... replacers) {
        new FilesBulkInserter(connection).bulkInsertFiles(file, replacers);
    }
}
