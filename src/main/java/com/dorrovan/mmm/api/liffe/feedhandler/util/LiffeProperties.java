/*
 * Reads the Liffe feed settings from a properties file through the inherited get lookup, which is
 * passed a fallback for each key. One shared instance is built when the class loads, and other
 * classes such as the template provider read it during their own static initialisation. Single
 * settings come back as strings. Network addresses, ports and stream ids come back as arrays split
 * on semicolons, so one property can list several entries. The snapshot, delta and high-low groups
 * each have separate A and B address and port keys.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class LiffeProperties extends FeedProperties {

    /**
     * Built once at class initialisation from a path relative to the process working directory;
     * the protected constructor lets subclasses read another file.
     */
    public static final LiffeProperties instance = new LiffeProperties("./Liffe.properties");

    protected LiffeProperties(String filePath) {
        super(filePath);
    }

    public String getFASTTemplatesFile() {
        // The second argument is the fallback used when fastTemplatesFile is not set.
        return get("fastTemplatesFile", "./UTPMD_FAST_Templates_1.3.0.xml");
    }

    public String getSourceId() {
        return get("SourceId", "Pegasus");
    }

    public String[] getFixedDataManagementAddress() {
        // A missing key yields an empty string, which split turns into a one-element array holding
        // an empty string rather than an empty array. Trailing empty entries are dropped, so
        // "a;b;" gives two elements. Each A and B array is split independently, and nothing here
        // checks that their lengths agree.
        return get("FixedDataManagementAddress","").split(";");
    }

    public String[] getFixedDataManagementPort() {
        return get("FixedDataManagementPort","").split(";");
    }

    public String[] getFixedDataStreamId() {
        return get("FixedDataStreamId","").split(";");
    }

    public String[] getSnapshotManagementAddress() {
        return get("SnapshotManagementAddress","").split(";");
    }

    public String[] getSnapshotManagementPort() {
        return get("SnapshotManagementPort","").split(";");
    }

    public String[] getSnapshotStreamId() {
        return get("SnapshotStreamId","").split(";");
    }

    public String[] getSnapshotAddressA() {
        return get("SnapshotAddressA","").split(";");
    }

    public String[] getSnapshotPortA() {
        return get("SnapshotPortA","").split(";");
    }

    public String[] getSnapshotAddressB() {
        return get("SnapshotAddressB","").split(";");
    }

    public String[] getSnapshotPortB() {
        return get("SnapshotPortB","").split(";");
    }

    public String[] getDeltaAddressA() {
        return get("DeltaAddressA","").split(";");
    }

    public String[] getDeltaPortA() {
        return get("DeltaPortA","").split(";");
    }

    public String[] getDeltaAddressB() {
        return get("DeltaAddressB","").split(";");
    }

    public String[] getDeltaPortB() {
        return get("DeltaPortB","").split(";");
    }

    public String[] getHighLowSnapshotManagementAddress() {
        return get("HighLowSnapshotManagementAddress","").split(";");
    }

    public String[] getHighLowSnapshotManagementPort() {
        return get("HighLowSnapshotManagementPort","").split(";");
    }

    public String[] getHighLowSnapshotStreamId() {
        return get("HighLowSnapshotStreamId","").split(";");
    }

    public String[] getHighLowSnapshotAddressA() {
        return get("HighLowSnapshotAddressA","").split(";");
    }

    public String[] getHighLowSnapshotPortA() {
        return get("HighLowSnapshotPortA","").split(";");
    }

    public String[] getHighLowSnapshotAddressB() {
        return get("HighLowSnapshotAddressB","").split(";");
    }

    public String[] getHighLowSnapshotPortB() {
        return get("HighLowSnapshotPortB","").split(";");
    }

    public String[] getHighLowAddressA() {
        return get("HighLowAddressA","").split(";");
    }

    public String[] getHighLowPortA() {
        return get("HighLowPortA","").split(";");
    }

    public String[] getHighLowAddressB() {
        return get("HighLowAddressB","").split(";");
    }

    public String[] getHighLowPortB() {
        return get("HighLowPortB","").split(";");
    }
}
