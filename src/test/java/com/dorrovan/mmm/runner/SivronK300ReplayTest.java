package com.dorrovan.mmm.runner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The Sivron K300 replay in pure simulation (settings/SivronK300: K300FeedSource=Manager,
 * SimMode=full, fastData, autoPlay) plays its recording (timestamps around 08:30, the CHIL stock's
 * fixed data and its bid and ask depth messages, on the Xvfb display's recordings window) to its
 * end: the stock is built once market time passes 08:30, its book goes to the CSV
 * (autoPlayCSV), and the run exits with the recording's date.
 */
public class SivronK300ReplayTest {

    /**
     * Must equal the recording's date: the exit message and the CSV file name both carry it.
     */
    private static final String DATE = "2026-12-10";

    @Test(timeout = 120000)
    public void recordingPlaysToItsEnd() throws Exception {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        keys.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        keys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        try (FeedRunnerProcess replay = new FeedRunnerProcess("SivronK300", keys)) {
            // The leading newline keeps the new key off the last line when the copied file has no
            // trailing newline.
            Files.write(new File(replay.dir, "GlobalProperties.properties").toPath(), "\nautoPlayCSV=true\n".getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
            replay.startOnDisplay();
            // The replay must exit by itself within 60 s, i.e. play its recording to the end.
            assertTrue(replay.logTail(), replay.waitFor(60));
            assertTrue(replay.logTail(), replay.log().contains("Exiting execution for date " + DATE));
            String csv = new String(Files.readAllBytes(new File(replay.dir, "CSV/" + DATE + ".dat").toPath()), StandardCharsets.UTF_8);
            // The CSV row must match exactly, including the comma, tab and space separators.
            assertTrue(csv, csv.contains("100, \t 1234.5, \t 1236.0, \t 150"));
        }
    }
}
