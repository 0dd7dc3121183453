package com.dorrovan.mmm.api.gen.fh.feed.player;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main (or MainRunner) in its own process, in a folder holding a copy of
 * settings/&lt;name&gt; with "key=value" lines rewritten by the overrides, the way a user starts it.
 * Windows open on DISPLAY (":99", the Xvfb display, when none is set).
 */
public class SettingsRun implements AutoCloseable {

    public final File dir;
    private Process process;

    /**
     * Copies every file of settings/<name> into dir, which may already exist; files of the same
     * name are overwritten.
     */
    public SettingsRun(String settingsName, File dir, Map<String, String> overrides) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        // A missing settings folder makes listFiles return null, and the loop then throws a
        // NullPointerException.
        for (File file : new File("settings", settingsName).listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, String> override : overrides.entrySet()) {
                // The key goes into a regular expression and the value into a replacement, so "."
                // in a key or "$" in a value is not taken literally. (?m) makes ^ and $ match at
                // each line, so only "key=" lines change, and a file without the key is left as it
                // is.
                text = text.replaceAll("(?m)^" + override.getKey() + "=.*$", override.getKey() + "=" + override.getValue());
            }
            Files.write(new File(dir, file.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public SettingsRun start(String mainClass) throws IOException {
        // Runs with the same JVM and classpath as the tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Standard error is merged into out.log, so log() sees both streams.
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass)
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log"));
        // An existing DISPLAY is kept.
        if (System.getenv("DISPLAY") == null) {
            builder.environment().put("DISPLAY", ":99");
        }
        process = builder.start();
        return this;
    }

    /** The exit code, or null if the process still runs after the timeout. */
    public Integer waitFor(long seconds) throws InterruptedException {
        // exitValue is only called once waitFor reports an exit; called earlier it would throw.
        return process.waitFor(seconds, TimeUnit.SECONDS) ? process.exitValue() : null;
    }

    /** Waits until the log holds the text or the process ends. */
    public boolean awaitLog(String text, long seconds) throws Exception {
        // Polls every 200 ms. After the process ends the log is read once more, so output written
        // just before the exit still counts.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (System.currentTimeMillis() < end) {
            if (log().contains(text)) {
                return true;
            }
            if (!process.isAlive()) {
                return log().contains(text);
            }
            Thread.sleep(200);
        }
        return false;
    }

    public String log() throws IOException {
        File out = new File(dir, "out.log");
        // ISO-8859-1 maps every byte to a character, so any output reads without decoding errors.
        // The result is "" until the process has started writing.
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    public String logTail() throws IOException {
        String log = log();
        // The last 6000 characters at most, or the whole log if it is shorter.
        return log.substring(Math.max(0, log.length() - 6000));
    }

    @Override
    public void close() throws InterruptedException {
        // process is null if start was never called.
        if (process != null && process.isAlive()) {
            // destroy asks for a normal exit first; the process is only killed forcibly after 10
            // seconds.
            process.destroy();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        }
    }
}
