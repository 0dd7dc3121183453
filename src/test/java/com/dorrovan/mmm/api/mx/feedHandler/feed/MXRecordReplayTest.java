package com.dorrovan.mmm.api.mx.feedHandler.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrovan.mmm.api.gen.fh.feed.player.SettingsRun;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MXHSVRecorder records HSVF packets sent to it on loopback multicast; a MainRunner replay of the
 * recording (settings/MXReplay, autoPlayCSV) creates the BAX futures and writes their book rows
 * to CSV/&lt;date&gt;.dat.
 */
public class MXRecordReplayTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String GROUP = "239.19.0.1";

    private static byte[] message(int seq, String type, String body) {
        return ("\u0002" + String.format("%09d", seq) + type + body + "\u0003").getBytes(StandardCharsets.US_ASCII);
    }

    /** Root symbol, month code and one-digit year of a BAX future expiring months after the day. */
    private static String future(LocalDate day, int monthsAhead) {
        LocalDate expiry = day.plusMonths(monthsAhead);
        return "BAX" + "FGHJKMNQUVXZ".charAt(expiry.getMonthValue() - 1) + expiry.getYear() % 10;
    }

    /**
     * Instrument keys and summaries of two BAX futures, then four book changes from the given bid
     * (thousandths), alternating between the two futures.
     */
    public static List<byte[]> packets(LocalDate day, int bid) {
        String price = "097000" + "3";
        List<byte[]> packets = new ArrayList<byte[]>();
        int seq = 1;
        for (int months = 3; months <= 6; months += 3) {
            packets.add(message(seq++, "JF", "M" + future(day, months) + "15" + "000100" + "000001" + "099000" + "2" + "090000" + "2"
                    + "000500" + "3" + "    " + "    " + String.format("%-30s", future(day, months)) + "00002500" + "000025" + "2" + "CAD"));
        }
        for (int months = 3; months <= 6; months += 3) {
            packets.add(message(seq++, "NF", "M" + future(day, months) + price + "00010" + price + "00010" + price + price + price + price
                    + price + "+" + "000000" + "3" + "00000000" + price + "0000000"));
        }
        for (int i = 0; i < 4; i++) {
            packets.add(bookChange(seq++, future(day, i % 2 == 0 ? 3 : 6), bid + 5 * i));
        }
        return packets;
    }

    /** A one-level book change: the bid and, ten thousandths above it, the ask. */
    public static byte[] bookChange(int seq, String future, int bid) {
        return message(seq, "HF", "M" + future + "T" + "1" + "1" + String.format("%06d", bid) + "3"
                + String.format("%05d", 10) + "01" + String.format("%06d", bid + 10) + "3" + String.format("%05d", 20) + "02");
    }

    public static String future(LocalDate day) {
        return future(day, 3);
    }

    @Test(timeout = 240000)
    public void recordThenReplayWritesBookRowsToCsv() throws Exception {
        int port = 20000 + (int) (System.nanoTime() % 20000);
        List<byte[]> packets = packets(LocalDate.now(), 97000);

        File recordings = tmp.newFolder("recorder");
        Map<String, String> recorderKeys = new HashMap<String, String>();
        recorderKeys.put("recorderGroups", GROUP + "/" + port + "/127.0.0.1");
        recorderKeys.put("recorderGroupsTimeToShutdown", LocalTime.now().plusSeconds(12).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        try (SettingsRun recorder = new SettingsRun("MXRecorder", recordings, recorderKeys)) {
            recorder.start("com.dorrovan.mmm.api.mx.feedHandler.feed.recorder.MXHSVRecorder");
            assertTrue(recorder.logTail(), recorder.awaitLog("group joined", 30));
            try (MulticastSocket sender = new MulticastSocket()) {
                sender.setInterface(InetAddress.getByName("127.0.0.1"));
                for (byte[] packet : packets) {
                    sender.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(GROUP), port));
                    Thread.sleep(50);
                }
            }
            assertEquals(recorder.logTail(), Integer.valueOf(0), recorder.waitFor(60));
        }

        // The recorder keeps every packet: a 16-byte time header, then an 8-byte stamp before each.
        File[] days = recordings.listFiles(File::isDirectory);
        assertEquals(1, days.length);
        File recording = new File(days[0], "MXHSVRecordingFile." + days[0].getName() + "_" + GROUP + "_" + port + ".rec");
        long expected = 16;
        for (byte[] packet : packets) {
            expected += 8 + packet.length;
        }
        assertEquals(expected, recording.length());

        Map<String, String> replayKeys = new HashMap<String, String>();
        replayKeys.put("K300RecordingsDirectory", recordings.getAbsolutePath());
        replayKeys.put("autoPlayCSV", "true");
        replayKeys.put("FutureMarketLevel2AddressServiceA", GROUP);
        replayKeys.put("FutureMarketLevel2AddressServiceB", GROUP);
        replayKeys.put("FutureMarketLevel2PortServiceA", String.valueOf(port));
        replayKeys.put("FutureMarketLevel2PortServiceB", String.valueOf(port));
        replayKeys.put("SocketAcceptPort", String.valueOf(port));
        try (SettingsRun replay = new SettingsRun("MXReplay", tmp.newFolder("replay"), replayKeys)) {
            replay.start("com.dorrovan.mmm.runner.MainRunner");
            // at the end of the recording the replay exits with the recording's date
            assertNotNull(replay.logTail(), replay.waitFor(150));
            File csv = new File(replay.dir, "CSV/" + days[0].getName() + ".dat");
            String rows = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.US_ASCII);
            assertTrue(replay.logTail() + rows, rows.contains("F BAX") && rows.contains("97.0") && rows.contains("97.025"));
            assertEquals(replay.logTail() + rows, 8, rows.split("\n").length);
        }
    }
}
