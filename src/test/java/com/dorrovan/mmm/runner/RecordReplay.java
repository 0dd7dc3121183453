package com.dorrovan.mmm.runner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.dorrovan.mmm.api.gen.fh.feed.player.SettingsRun;

/**
 * An exchange's recorder main started on a copy of settings/&lt;name&gt;, then MainRunner replaying
 * its recording from another copy (FeedSource=Manager, K300FeedSource=Manager, autoPlay), the way
 * the README tells a user to record and replay.
 */
class RecordReplay implements AutoCloseable {

    private final File dir;
    private final String settingsName;
    private final SettingsRun recorder;
    private SettingsRun replay;

    RecordReplay(String settingsName, String recorderMain) throws IOException {
        this(settingsName, recorderMain, new HashMap<String, String>());
    }

    RecordReplay(String settingsName, String recorderMain, Map<String, String> overrides) throws IOException {
        this.settingsName = settingsName;
        dir = Files.createTempDirectory("recordreplay-" + settingsName).toFile();
        Map<String, String> keys = new HashMap<>(overrides);
        // the fixed-data recorders close (and flush) after recorderRefGroupsTimeToLive, one minute;
        // the whole recorder exits after that
        keys.putIfAbsent("recorderGroupsTimeToShutdown", at(64));
        recorder = new SettingsRun(settingsName, new File(dir, "recorder"), keys).start(recorderMain);
    }

    /** The time of day the given seconds from now, as the recorder's shutdown time is written. */
    static String at(int seconds) {
        // Only the time of day is kept, so it wraps past midnight: 23:59:30 plus 64 s gives
        // 00:00:34.
        return LocalTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /** Waits until the recorder's log holds the text count times (e.g. "group joined" once per multicast group). */
    boolean recording(String text, int count) throws Exception {
        // 150 polls of 200 ms give up after 30 s.
        for (int i = 0; i < 150; i++) {
            // The text is a regex. Limit -1 keeps trailing empties, so n matches give n+1 parts
            // even when the log ends with the text. "aXbX" split on "X" gives 3 parts, 2 matches.
            if (recorder.log().split(text, -1).length > count) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    String recorderLog() throws IOException {
        return recorder.logTail();
    }

    /**
     * Waits for the recorder's timed exit, then starts the replay with the recorder's folder as
     * its recordings directory and waits until its log holds the text.
     */
    boolean replayLogs(String text, Map<String, String> overrides) throws Exception {
        // Requires exit code 0; a null result compares false here instead of throwing.
        if (!Integer.valueOf(0).equals(recorder.waitFor(90))) {
            return false;
        }
        Map<String, String> keys = new HashMap<>(overrides);
        keys.put("FeedSource", "Manager");
        keys.put("K300FeedSource", "Manager");
        keys.put("autoPlay", "true");
        // The replay reads its recordings from the recorder's folder, so the recorder must have
        // exited and flushed first.
        keys.put("K300RecordingsDirectory", new File(dir, "recorder").getAbsolutePath());
        keys.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        replay = new SettingsRun(settingsName, new File(dir, "replay"), keys).start(MainRunner.class.getName());
        return replay.awaitLog(text, 60);
    }

    String replayLog() throws IOException {
        // Before the replay starts, the recorder's log is shown instead.
        String log = replay == null ? recorder.log() : replay.log();
        // Only the last 30000 characters are kept, enough for an assertion message.
        return log.substring(Math.max(0, log.length() - 30000));
    }

    @Override
    public void close() throws Exception {
        recorder.close();
        if (replay != null) {
            replay.close();
        }
        // Reverse order deletes children before their directories, since Files.delete fails on a
        // non-empty directory.
        for (Path path : (Iterable<Path>) Files.walk(dir.toPath()).sorted(Comparator.reverseOrder())::iterator) {
            Files.delete(path);
        }
    }
}
