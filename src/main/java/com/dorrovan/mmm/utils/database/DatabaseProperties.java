/*
 * Typed accessors with defaults over a properties file read through FeedProperties; each getter
 * passes a key and a default value to get. One instance is shared: the first getInstance call
 * fixes the file path, and later paths are ignored.
 */
package com.dorrovan.mmm.utils.database;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.utils.GlobalProperties;

public class DatabaseProperties extends FeedProperties {

    private static DatabaseProperties instance;

    public static DatabaseProperties getInstance() {
        return getInstance("./Database.properties");
    }

    /**
     * The path is used only when no instance exists yet. So getInstance(path) called after
     * getInstance() returns the instance built from ./Database.properties.
     */
    public static DatabaseProperties getInstance(String path) {
        if (instance == null) {
            instance = new DatabaseProperties(path);
        }
        return instance;
    }

    private DatabaseProperties(String filePath) {
        super(filePath);
    }

    public String getIp() {
        return get("ip", "192.168.50.80");
    }

    public Integer getPort() {
        return get("port", 1433);
    }

    public String getUser() {
        return get("user", "sa");
    }

    public String getPassword() {
        return get("password", "PASSWORD_PLACEHOLDER");
    }

    public String getFixedDataDBName() {
        return get("fixedDataDBName", "Market_FixedData");
    }

    /**
     * Empty by default, which makes DataBaseConnection.getURL leave out the database part.
     */
    public String getDatabaseName() {
        return get("dbName", "");
    }

    public boolean writeToDB(){
        return get("writeToDb", false);
    }

    public boolean disableAutocommit(){
        return get("disableAutocommit", false);
    }

    public boolean disableConstraints(){
        return get("disableConstraints", false);
    }

    public boolean enableMinimalLogging(){
        return get("enableMinimalLogging", false);
    }

    //Database recording related properties

    public String getFilePath(){
        return get("filepath", "./");
    }

    public String getFileName(){
        // With the default empty filename, split yields one empty string, so this returns ""
        // rather than failing.
        return getFileNames()[0];
    }

    public String[] getFileNames(){
        // Entries are separated by semicolons, so a.bin;b.bin gives two names.
        return get("filename", "").split(";");
    }

    public String getRecordingLocation(){
        return get("recordingLocation", "");
    }

    public String getExchange(){
        return get("exchange", "");
    }

    public int getDBLayers(){
        return get("dbLayers", 10);
    }

    public int getDBImpliedLayers(){
        return get("dbImpliedLayers", 2);
    }

    public String getPreBulkPath(){
        return get("preBulkPath", "./PreBulkFiles/");
    }

    public String getPreBulkTargetPath(){
        return get("preBulkTargetPath", "./InsertedPreBulk/");
    }

    public String getLooseFilesPath(){
        return get("looseFilesPath", "./LooseFiles");
    }

    public int getRecordingsToBulkInsert(){
        return get("recordingsToBulkInsert", Integer.MAX_VALUE);
    }

    public int getParallelBulkInserts(){
        return get("ParallelBulkInserts", 4);
    }

    public int getKilobytesPerBatch(){
        return get("KilobytesPerBatch", 20000);
    }

    public boolean isTablock(){
        return get("TABLOCK", false);
    }

    //Size in mb
    public int getBulkInsertSizeMb(){
        return get("BulkInsertSizeMb", 100);
    }

    public boolean isCheckTradableForLayers(){
        return get("checkTradableForLayers", true);
    }

    public int getBatchSize(){
        return get("batchSize", 10000);
    }


    public int[] getPortfolioId(){
        return GlobalProperties.getNumbersFromString(get("portfolioId",""));
    }

    public String[] getPortfolioName(){
        // An unset or empty value gives no names.
        String portfolioNames = get("portfolioName", "");
        // The empty check is needed because "".split(",") returns one empty string rather than an
        // empty array. Names are split on commas without trimming, so "a, b" gives "a" and " b".
        return portfolioNames.isEmpty() ? new String[0] : portfolioNames.split(",");
    }

    public boolean calcStats() {
        return get("calcStats", true);
    }
}
