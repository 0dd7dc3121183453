package com.dorrovan.mmm.api.dictionary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrovan.mmm.api.gen.fh.feed.player.SettingsRun;
import com.dorrovan.mmm.api.mx.feedHandler.feed.MXRecordReplayTest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * simulationServerMode (settings/MXSimulation) plays the MX recordings of two days, with a day
 * without a recording between them, in one process.
 */
public class SimulationServerModeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A recording of the day from 10:00 UTC, one packet a second, and a last book change at 11:00. */
    private static void writeRecording(File recordings, LocalDate day, int bid) throws Exception {
        // yyyyMMdd names both the day's folder and its recording file.
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        File dir = new File(recordings, date);
        dir.mkdirs();
        // Packet times are offsets from this base, one second apart. The file header pairs the
        // base with 10:00 UTC of the day.
        long nanos = 1000000000000L;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "MXHSVRecordingFile." + date + "_239.1.1.1_28301.rec")))) {
            out.writeLong(day.atTime(10, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
            out.writeLong(nanos);
            List<byte[]> packets = MXRecordReplayTest.packets(day, bid);
            for (int i = 0; i < packets.size(); i++) {
                out.writeLong(nanos + i * 1000000000L);
                out.write(packets.get(i));
            }
            // past the playback window (9:00 to 10:30), so the day's recording stops
            out.writeLong(nanos + 3600 * 1000000000L);
            out.write(MXRecordReplayTest.bookChange(packets.size() + 1, MXRecordReplayTest.future(day), 96000));
        }
    }

    @Test(timeout = 180000)
    public void playsTwoDaysInOneProcess() throws Exception {
        // Dates are taken in UTC so the dates in the XML and the recording times agree whatever
        // the local zone.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        File dir = tmp.newFolder("simulation");
        int port;
        // The socket is closed right away, so the snapshot server can bind this port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try (SettingsRun run = new SettingsRun("MXSimulation", dir, Collections.singletonMap("FutureSnapshotServerPort", String.valueOf(port)))) {
            DateTimeFormatter xmlDate = DateTimeFormatter.ofPattern("dd/MM/yy");
            File xml = new File(dir, "simulationRunner.xml");
            // The run covers three days ago through today. Only days -3 and -1 get recordings, and
            // day -2 has none between them.
            String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("<startDate>.*</startDate>", "<startDate>" + today.minusDays(3).format(xmlDate) + "</startDate>")
                    .replaceAll("<endDate>.*</endDate>", "<endDate>" + today.format(xmlDate) + "</endDate>");
            Files.write(xml.toPath(), text.getBytes(StandardCharsets.UTF_8));
            writeRecording(new File(dir, "Recordings"), today.minusDays(3), 97300);
            // Different bids keep the two days' rows apart in the result file.
            writeRecording(new File(dir, "Recordings"), today.minusDays(1), 97100);

            run.start("com.dorrovan.mmm.runner.MainRunner");
            File result = new File(dir, "DictionaryResult.txt");
            String rows = "";
            // Polls at most 240 × 500 ms = 120 s, inside the 180 s timeout, and stops as soon as
            // the summary line shows.
            for (int i = 0; i < 240 && !rows.contains("Simulation ended"); i++) {
                Thread.sleep(500);
                // Until the first row is written the file may not exist.
                rows = result.exists() ? new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8) : "";
            }
            // the first and the second day's book changes of the March future, then the summary
            assertTrue(run.logTail() + rows, rows.contains("97.31,97.32,") && rows.contains("97.11,97.12,") && rows.contains("Simulation ended"));
            // each day's snapshot server binds the same port: the day before released it
            assertFalse(run.logTail(), run.log().contains("Address already in use"));
        }
    }
}
