/*
 * Loads recordings from preBulk folders into a SQL Server database. insertFolders walks the
 * folders of a parent directory. For each ready folder it assigns the next recording id, reads the
 * previous recording's last atomic change id and picks a bulk insertion manager by whether an
 * atomicChangeId.key file exists. It then runs post-insertion procedures, imports that day's deals
 * and moves the folder to the target path. The static bulkInsertFile methods build and run one
 * BULK INSERT per file, taking the table name and index from the file name.
 */
package com.dorrovan.mmm.research.database.bulkInserter;

import com.dorrovan.mmm.research.database.DealsImporter;
import com.dorrovan.mmm.utils.database.DataBaseConnection;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class BulkInserter {

    private static final Logger log = Logger.getLogger(BulkInserter.class);


    /**
     * Marks files still to be inserted: prepareFolder keeps them, and isReadyForInsert looks for
     * 0_Recording with this suffix.
     */
    public static final String PREBULK_SUFFIX = ".preBulk";

    /**
     * prepareFolder keeps key files, and an atomicChangeId file with this suffix selects the
     * recording manager.
     */
    public static final String KEY_SUFFIX = ".key";


    protected Connection connection;

    /**
     * The process exit status is the result of insertFolders: the last inserted recording day as a
     * yyyyMMdd number, or -1 when nothing was inserted.
     */
    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4j.xml");
        log.info("Beginning execution");
        Connection connection = DataBaseConnection.dbConnect(DatabaseProperties.getInstance());
        int exitCode = new BulkInserter(connection).insertFolders(new File(DatabaseProperties.getInstance().getPreBulkPath()));
        connection.close();
        System.exit(exitCode);
    }

    public BulkInserter(Connection connection) {
        this.connection = connection;
    }

    /**
     * Looks through all sub folders in preBulkFolders, and inserts ready recordings into the database
     *
     * @param preBulkFolders folder containing recording folders
     *
     * @return integer represented by yearMonthDay for the last date on which a recording was inserted
     *
     * @throws Exception on insertion error
     */
    public Integer insertFolders(File preBulkFolders) throws Exception {
        Integer lastInserted = -1;
        if (preBulkFolders.exists() && preBulkFolders.isDirectory()) {
            // Both names refer to the same connection, so the close below is skipped and the
            // caller closes it.
            Connection biConnection = connection;
            Statement targetStatement = connection.createStatement();
            Statement biStatement = biConnection.createStatement();
            try {
                int insertedRecordings = 0, skippedFolders = 0;
                // The directory is listed again on each pass. postRecordingInsertion moves an
                // inserted folder away, so the next folder takes its index; a skipped folder
                // stays, and the index moves past it. The loop ends when each remaining entry was
                // skipped or the configured number of recordings has been inserted.
                while (skippedFolders < preBulkFolders.listFiles().length && insertedRecordings < DatabaseProperties
                        .getInstance().getRecordingsToBulkInsert()) {
                    File preBulkFolder = preBulkFolders.listFiles()[skippedFolders];
                    if (isReadyForInsert(preBulkFolder)) {
                        int recordingId = getRecordingId(targetStatement, preBulkFolder);
                        // The first recording starts from 0. Otherwise the previous recording's
                        // lastAtomicChange is read; for example, new id 42 reads it from recording
                        // 41.
                        int lastAtomicChangeId = (recordingId == 1) ? 0 : getLastAtomicChangeId(targetStatement, recordingId - 1);
                        insertRecording(preBulkFolder, recordingId, lastAtomicChangeId, biConnection);
                        // getDate reads the Recording row of the new id, so insertRecording must
                        // have created that row.
                        String recDate = getDate(biStatement, recordingId);
                        // A day string such as yyyy-MM-dd loses its dashes and becomes the integer
                        // yyyyMMdd.
                        lastInserted = Integer.valueOf(recDate.replace("-", ""));
                        postRecordingInsertion(preBulkFolder, biStatement, recordingId, recDate);
                        insertedRecordings++;
                    } else {
                        if (preBulkFolder.isDirectory()) {
                            log.warn(preBulkFolder.getName() + " recording not ready for insertion. Skipping!");
                        }
                        skippedFolders++;
                    }
                }
                targetStatement.close();
                biStatement.close();
                if (biConnection != connection) {
                    biConnection.close();
                }
            } catch (IOException e) {
                log.error("Error", e);
                targetStatement.close();
                biStatement.close();
                throw e;
            }
        }
        return lastInserted;
    }


    /**
     * returns whether preBulk is a folder containing the recording preBulk file
     *
     * @param preBulk
     *
     * @return
     */
    protected boolean isReadyForInsert(File preBulk) {
        return preBulk.isDirectory() && new File(preBulk, "0_Recording" + BulkInserter.PREBULK_SUFFIX).exists();
    }

    /**
     * prepareFolder runs first, so only .preBulk and .key files remain when the manager starts.
     * The connection parameter shadows the field.
     */
    private void insertRecording(File preBulk, final int recordingId, int lastAtomicChangeId, Connection connection) throws Exception {
        prepareFolder(preBulk);
        AbstractBulkInsertionManager biManager = isForSmartInserter(preBulk) ? new RecordingBulkInsertionManager(connection, new File(preBulk, "atomicChangeId" + BulkInserter.KEY_SUFFIX))
                : new TradableBulkInsertionManager(connection);
        biManager.insertRecording(preBulk, recordingId, lastAtomicChangeId);
    }

    /**
     * Removes all files except files ending with .preBulk or .key.
     *
     * @param preBulk
     */
    public static void prepareFolder(File preBulk) {
        for (File f : getNonPreBulkFiles(preBulk)) {
            if (!f.getName().endsWith(KEY_SUFFIX)) {
                log.info("Removing previously existing non .preBulk file: " + f.getAbsolutePath());
                f.delete();
            }
        }
    }

    private static File[] getNonPreBulkFiles(File preBulk) {
        return preBulk.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isDirectory() && !pathname.getName().endsWith(PREBULK_SUFFIX);
            }
        });
    }

    /**
     * MAX over an empty Recording table is NULL, which getInt reads as 0, so the first id is 1.
     * The folder is not used here but is used by the loose-files override.
     */
    protected int getRecordingId(Statement statement, File preBulk) throws SQLException {
        statement.execute("SELECT MAX(recordingId) FROM Recording");
        statement.getResultSet().next();
        int lastRecordingId = statement.getResultSet().getInt(1);
        return lastRecordingId + 1;
    }

    /**
     * Returns the date column as text; insertFolders strips its dashes.
     */
    protected String getDate(Statement statement, int recordingId) throws SQLException {
        statement.execute("SELECT date FROM Recording WHERE recordingId = " + recordingId);
        statement.getResultSet().next();
        return statement.getResultSet().getString(1);
    }

    private int getLastAtomicChangeId(Statement statement, int lastRecordingId) throws SQLException {
        statement.execute("SELECT lastAtomicChange FROM Recording WHERE recordingId = " + lastRecordingId);
        statement.getResultSet().next();
        return statement.getResultSet().getInt(1);
    }

    protected boolean isForSmartInserter(File preBulk) {
        return new File(preBulk, "atomicChangeId" + KEY_SUFFIX).exists();
    }

    /**
     * Refreshes the packet loss table and, optionally, the activity statistics. Then it imports
     * the day's deals by ids and by name patterns, and moves the folder into the target path.
     */
    protected void postRecordingInsertion(File preBulk, Statement statement, int currRecordingId, String recDate) throws SQLException, IOException {
        log.info("Updating PacketLossSummary for recording nr " + currRecordingId);
        statement.execute("spUpdatePacketLossReportTable " + currRecordingId);
        if (DatabaseProperties.getInstance().calcStats()) {
            log.info("Calculating minute based ActivityStatistics for recording nr " + currRecordingId);
            statement.execute("spUpdateActivityStatisticsTable " + currRecordingId);
        } else {
            log.info("NOT Calculating minute based ActivityStatistics for recording nr " + currRecordingId +
                    ". Execute: \nspUpdateActivityStatisticsTable " + currRecordingId);
        }

        /*
        Import deals by portfolio Id
         */
        if (DatabaseProperties.getInstance().getPortfolioId().length > 0) {
            log.info("Importing deals from position server for portfolios " + Arrays.toString(DatabaseProperties.getInstance()
                    .getPortfolioId()) + " for date " + recDate);
            DealsImporter di = new DealsImporter();
            di.importDeals(DatabaseProperties.getInstance().getPortfolioId(), recDate);
        }

        /*
        Import deals by portfolio name. Include wildcards.
         */
        if (DatabaseProperties.getInstance().getPortfolioName().length > 0) {
            log.info("Importing deals from position server for portfolios " + Arrays.toString(DatabaseProperties.getInstance() .getPortfolioName()) + " for date " + recDate);
            DealsImporter di = new DealsImporter();
            di.importDeals(DatabaseProperties.getInstance().getPortfolioName(), recDate);
        }

        File targetParentFolder = new File(DatabaseProperties.getInstance().getPreBulkTargetPath());
        File targetFolder = new File(targetParentFolder, preBulk.getName());

        // mkdir creates only the last level of the path and does nothing when the folder already
        // exists.
        if (!targetParentFolder.exists() || !targetFolder.isDirectory()) {
            targetParentFolder.mkdir();
        }
        log.info("Removing previously inserted preBulk file if exists " + targetFolder.getAbsolutePath());
        // An earlier copy is deleted first because moveDirectory fails when the destination
        // exists. The move also takes the folder out of the listing that insertFolders scans.
        FileUtils.deleteDirectory(targetFolder);

        log.info("Moving inserted files from " + preBulk.getAbsolutePath() + " to folder " + targetFolder.getAbsolutePath());
        FileUtils.moveDirectory(preBulk, targetFolder);
    }

    public static boolean bulkInsertFile(File f) {
        return bulkInsertFile(f, DatabaseProperties.getInstance().getDatabaseName());
    }

    /**
     * Opens its own connection to the named database and closes it; an SQLException while
     * connecting is printed and reported as false.
     */
    public static boolean bulkInsertFile(File f, String dbName) {
        boolean success = false;
        try {
            Connection connection = DataBaseConnection.dbConnect(DatabaseProperties.getInstance(), dbName);
            success =  bulkInsertFile(f, connection);
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;

    }

    public static boolean bulkInsertFile(File biFile, Connection connection) {
        return bulkInsertFile(biFile, connection, true);
    }

    /**
     * Numbers the bulk inserts in log lines, across all threads of the process.
     */
    private static AtomicInteger biCounter = new AtomicInteger();

    /**
     * The absolute path is quoted, with single quotes doubled. Rows end at 0x0a, matching
     * ROWDELIM, and fields end at commas; a table with index above 1 also declares ORDER
     * (atomicChangeId ASC). A failed insert returns false and keeps the file; a successful one
     * deletes it when delete is true.
     */
    public static boolean bulkInsertFile(File biFile, Connection connection, boolean delete) {
        String tableName = getTableName(biFile);
        String bulkInsert = "BULK INSERT dbo." + tableName + " FROM " + "'" + biFile.getAbsolutePath().replace("'", "''") + "'" + " WITH (FIELDTERMINATOR = ',' , ROWTERMINATOR = '0x0a', KILOBYTES_PER_BATCH = " + DatabaseProperties.getInstance().getKilobytesPerBatch() + (DatabaseProperties.getInstance().isTablock() ? ", TABLOCK" : "") + (getTableIndex(biFile) > 1 ? ", ORDER (atomicChangeId ASC))" : ")");
        long start = System.nanoTime();
        int count = biCounter.incrementAndGet();
        log.info(count + " " + tableName + " - Bulk inserting " + biFile.length() / 1024 / 1024 + " MB : " + biFile.getParentFile() + "\\" + biFile.getName());
        try {
            Statement biStatement = connection.createStatement();
            // When minimal logging is enabled, trace flag 610 is turned on through the same
            // statement before the insert.
            if (DatabaseProperties.getInstance().enableMinimalLogging())
                biStatement.execute("DBCC TRACEON (610);");
            biStatement.execute(bulkInsert);
            biStatement.close();
        } catch (SQLException e) {
            log.error(tableName + " - Error inserting " + biFile.getParentFile() + "\\" + biFile.getName(), e);
            return false;
        }
        log.info(count + " " + tableName + " - Done Bulk inserting " + biFile.length() / 1024 / 1024 + " MB in " + Math.round(((float) (System.nanoTime() - start)) / 1000000000) + " seconds from " + biFile.getParentFile() + "\\" + biFile.getName());
        if (delete)
            biFile.delete();
        return true;
    }

    /**
     * Packs both ids into one number: recording 42 with folder suffix 1234 gives 4201234. The
     * result stays distinct only while the tradable id is below 100000.
     */
    public static int getDailyMetadataId(File tradableFolder, int recordingId) {
        return recordingId * 100000 + getTradableId(tradableFolder);
    }

    /**
     * Takes the text between the last underscore and the first dot; 0_Recording.preBulk gives
     * Recording.
     */
    public static String getTableName(File f) {
        return f.getName().substring(f.getName().lastIndexOf("_") + 1, f.getName().indexOf("."));
    }

    /**
     * Takes the number before the first underscore, so 0_Recording.preBulk gives 0.
     */
    public static Integer getTableIndex(File f) {
        return Integer.valueOf(f.getName().substring(0, f.getName().indexOf("_")));
    }

    /**
     * Parses the number after the first underscore of the folder name.
     */
    public static Integer getTradableId(File tradableFolder) {
        return Integer.valueOf(tradableFolder.getName().substring(tradableFolder.getName().indexOf("_") + 1));
    }


}
