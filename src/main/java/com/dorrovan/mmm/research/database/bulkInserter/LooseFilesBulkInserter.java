/*
 * Inserts loose files into recordings that already exist. Every subfolder of the loose-files path
 * counts as ready, and its recording id is found from the date in the folder name. Afterwards the
 * packet loss and statistics procedures run, and the folder is deleted instead of moved.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import com.dorrovan.mmm.utils.database.DataBaseConnection;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class LooseFilesBulkInserter extends BulkInserter {
    private static final Logger log = Logger.getLogger(LooseFilesBulkInserter.class);
    /**
     * Unlike the base main, this one discards the result and does not call System.exit.
     */
    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4jBulkInserter.xml");
        Connection connection = DataBaseConnection.dbConnect(DatabaseProperties.getInstance());
        BulkInserter bulkInserter = new LooseFilesBulkInserter(connection);
        bulkInserter.insertFolders(new File(DatabaseProperties.getInstance().getLooseFilesPath()));
        connection.close();
    }

    public LooseFilesBulkInserter(Connection connection) {
        super(connection);
    }

    @Override
    protected boolean isReadyForInsert(File preBulk) {
        return preBulk.isDirectory();
    }

    @Override
    protected int getRecordingId(Statement statement, File preBulk) throws SQLException {
        //Folder names carry the recording date.
        //Ex: "LooseFiles.2015-02-17". So inserts data with corresponding recordingId.
        String date = preBulk.getName().split("\\.")[1];
        // The folder name must contain a dot. When no Recording row has that date, getInt on the
        // exhausted result set throws SQLException.
        statement.execute("SELECT recordingId FROM Recording WHERE date=N'" + date.replace("'", "''") + "'");
        statement.getResultSet().next();
        return statement.getResultSet().getInt(1);
    }

    /**
     * Deleting the folder takes it out of the listing, which keeps the index in insertFolders
     * valid; no deals are imported here.
     */
    @Override
    protected void postRecordingInsertion(File preBulk, Statement statement, int currRecordingId, String recDate) throws SQLException, IOException {
        log.info("Populating Packet Loss report for recording nr " + currRecordingId);
        statement.execute("spPacketLossReport " + currRecordingId);
        log.info("Calculating minute based activity statistics for recording nr " + currRecordingId);
        statement.execute("spCalculateStatistics " + currRecordingId);
        log.info("Done inserting loose files from " + preBulk.getAbsolutePath() + ". Deleting");
        FileUtils.deleteDirectory(preBulk);
    }
}
