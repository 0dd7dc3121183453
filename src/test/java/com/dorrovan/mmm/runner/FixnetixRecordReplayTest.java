/*
 * Runs a record-then-replay round trip in two child processes. A daemon thread answers the
 * recorder over a loopback socket with framed, pipe-separated key=value messages. The recorder is
 * told to shut down about eight seconds after it starts. Its working directory then becomes the
 * replay's recordings directory. The replay runs with autoPlayCSV appended to its properties and
 * must exit by itself, log today's date as the date it exits on, and write both quoted book prices
 * into that date's CSV file.
 */
package com.dorrovan.mmm.runner;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * FNXRecorder (settings/Fixnetix) records the FDAX future from a loopback stand-in of the Fixnetix
 * server (level 1 and a level 2 image); the Fixnetix replay of that recording (MainRunner,
 * autoPlayCSV, recordings window on the Xvfb display) builds the future's book from it, writes the
 * book's rows to its CSV and exits with the recording's date at its end.
 */
public class FixnetixRecordReplayTest {

    @Test(timeout = 150000)
    public void recordingPlaysToItsEnd() throws Exception {
        try (ServerSocket fnxServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread standIn = new Thread(() -> serve(fnxServer), "Fixnetix stand-in");
            standIn.setDaemon(true);
            standIn.start();
            Map<String, String> recorderKeys = new HashMap<String, String>();
            recorderKeys.put("serverPort", String.valueOf(fnxServer.getLocalPort()));
            // A wall-clock HH:mm:ss time eight seconds ahead, so that the recorder stops by itself
            // and the waitFor below can return true.
            recorderKeys.put("timeToShutdown", LocalTime.now().plusSeconds(8).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            try (FeedRunnerProcess recorder = new FeedRunnerProcess("Fixnetix", recorderKeys)
                    .start("com.dorrovan.mmm.api.fixnetix.feedhandler.feed.recorder.FNXRecorder")) {
                // The recorder must have exited within 60 seconds; otherwise the tail of its log
                // becomes the failure message.
                assertTrue(recorder.logTail(), recorder.waitFor(60));

                Map<String, String> replayKeys = new HashMap<String, String>();
                replayKeys.put("K300RecordingsDirectory", recorder.dir.getAbsolutePath());
                // Each listener of the replay gets its own free port so it cannot collide with the
                // recorder or another run.
                replayKeys.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
                replayKeys.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
                replayKeys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
                try (FeedRunnerProcess replay = new FeedRunnerProcess("Fixnetix", replayKeys)) {
                    // The leading newline keeps autoPlayCSV on a line of its own even if the
                    // copied properties file does not end with one.
                    Files.write(new File(replay.dir, "GlobalProperties.properties").toPath(), "\nautoPlayCSV=true\n"
                            .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                    replay.startOnDisplay();
                    // Taken after the replay starts; the recording was made moments ago, so
                    // today's yyyy-MM-dd string names both the expected exit line and the CSV
                    // file.
                    String date = LocalDate.now().toString();
                    assertTrue(replay.logTail(), replay.waitFor(60));
                    assertTrue(replay.logTail(), replay.log().contains("Exiting execution for date " + date));
                    String csv = new String(Files.readAllBytes(new File(replay.dir, "CSV/" + date + ".dat").toPath()), StandardCharsets.UTF_8);
                    // 11000.5 is the bid of the level 2 image and 11002 its ask, which shows up as
                    // 11002.0 in the CSV rows.
                    assertTrue(csv, csv.contains("11000.5") && csv.contains("11002.0"));
                }
            }
        }
    }

    /** Answers the login with status 0, and each request with its level 1 or level 2 (image) data. */
    private static void serve(ServerSocket server) {
        // Exactly one connection is accepted; the loop only ends when a read throws, for example
        // EOF once the recorder closes its socket.
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                // Each request frame is a two-byte prefix, a four-byte big-endian body length, the
                // body, then one trailing byte; prefix and trailer are read and dropped.
                in.readUnsignedShort(); // 4, 32
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                in.readByte(); // 3
                Map<String, String> fields = new HashMap<String, String>();
                // A value is everything after the first '=', so it may itself contain '='. If a
                // tag repeats, the later value replaces the earlier one.
                for (String field : new String(body, StandardCharsets.US_ASCII).split("\\|")) {
                    fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                // The request's 15026 value is echoed back as the first field of every answer.
                String tag = "15026=" + fields.get("15026");
                // Login gets status 0. A request carrying 10004=EUR gets level 1 prices. Any other
                // request gets a level 2 image (5000=I) with one buy row at 11000.5 and one sell
                // row at 11002.
                if ("LoginUser".equals(fields.get("15022"))) {
                    send(out, tag + "|15001=0");
                } else if ("EUR".equals(fields.get("10004"))) {
                    send(out, tag + "|10004=EUR|10005=" + fields.get("10005") + "|436=11000.5|481=11001|488=3");
                } else {
                    send(out, tag + "|10004=EUR2|10005=" + fields.get("10005") + "|5000=I|20001=A B   11000.5 0 7|20002=A S   11002 0 4");
                }
            }
        } catch (IOException e) {
            // the recorder disconnected
        }
    }

    /**
     * Mirrors the request framing: 7 bytes of overhead are the 2 prefix bytes, the 4-byte length
     * and the 1 trailer byte. For example, the 15-byte body "15026=1|15001=0" goes out as a
     * 22-byte frame.
     */
    private static void send(OutputStream out, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(7 + bytes.length).put((byte) 4).put((byte) 32).putInt(bytes.length).put(bytes)
                .put((byte) 3).array());
        out.flush();
    }
}
