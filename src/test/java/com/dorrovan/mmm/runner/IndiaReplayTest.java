package com.dorrovan.mmm.runner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The India replay (settings/India, autoPlayCSV) plays its one-day recording: the NIFTY March 2017
 * future is built and its recorded quotes reach the book, whose rows the run writes to
 * CSV/2017-01-02.dat before it exits. The recordings window needs a display (Xvfb :99).
 */
public class IndiaReplayTest {

    @Test(timeout = 120000)
    public void recordingReachesTheBook() throws Exception {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("autoPlayCSV", "true");
        keys.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        keys.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        keys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        try (FeedRunnerProcess india = new FeedRunnerProcess("India", keys).startOnDisplay()) {
            // The replay exits on its own after playing; 90 s bounds that run.
            assertTrue(india.logTail(), india.waitFor(90));
            File csv = new File(india.dir, "CSV/2017-01-02.dat");
            // A missing CSV gives empty rows, so the assertion fails showing the log instead of
            // throwing.
            String rows = csv.exists() ? new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8) : "";
            assertTrue(india.logTail() + rows, rows.startsWith("F NIFTY_MUMBAI MAR17, ")
                    && rows.contains(", \t 150, \t 8191.0, \t 8192.5, \t 75, "));
        }
    }

    /** A plain file beside the month folders is passed over and the month's recording still plays. */
    @Test(timeout = 120000)
    public void plainFileInRecordingsFolderIsSkipped() throws Exception {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("autoPlayCSV", "true");
        keys.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        keys.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        keys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        try (FeedRunnerProcess india = new FeedRunnerProcess("India", keys)) {
            // The IndiaRecordings folder must already exist in the runner's directory, or
            // Files.write throws NoSuchFileException. It is written before start so that the scan
            // finds the file.
            Files.write(new File(india.dir, "IndiaRecordings/readme.txt").toPath(), "recordings by month\n".getBytes(StandardCharsets.UTF_8));
            india.startOnDisplay();
            assertTrue(india.logTail(), india.waitFor(90));
            File csv = new File(india.dir, "CSV/2017-01-02.dat");
            assertTrue(india.logTail(), csv.exists() && new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)
                    .startsWith("F NIFTY_MUMBAI MAR17, "));
        }
    }
}
