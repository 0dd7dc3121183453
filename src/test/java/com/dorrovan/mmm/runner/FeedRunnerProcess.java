/*
 * Builds a temporary working folder from settings/<name>, rewriting "key=value" lines of its
 * .properties and .cfg files with the overrides, and inserts a debug-level QuotesManager logger
 * ahead of the root element of its log4j.xml. start or startOnDisplay then launches a JVM on the
 * current classpath in that folder, writing both its output and its errors to out.log. awaitLine
 * and logTail read that file while the process runs. close ends the process, forcibly after ten
 * seconds, then deletes the folder unless the keepRunnerDirs system property is true.
 */
package com.dorrovan.mmm.runner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts MainRunner in its own process from a temp copy of settings/&lt;name&gt; (with "key=value"
 * overrides and extra files), with the book updates of QuotesManager logged, and watches the log.
 */
class FeedRunnerProcess implements AutoCloseable {

    /**
     * Replaces the four-space-indented root tag, so the logger element lands just before it; a
     * log4j.xml without that exact text is left unchanged.
     */
    private static final String BOOK_LOGGER = "    <logger name=\"com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager\">"
            + "<level value=\"debug\"/></logger>\n    <root>";

    final File dir;
    private Process process;

    FeedRunnerProcess(String settingsName, Map<String, String> overrides) throws IOException {
        dir = Files.createTempDirectory("feedrunner-" + settingsName).toFile();
        // The settings folder must contain log4j.xml at its top level, or the read below throws.
        copy(new File("settings", settingsName), dir, overrides);
        File log4j = new File(dir, "log4j.xml");
        String text = new String(Files.readAllBytes(log4j.toPath()), StandardCharsets.UTF_8);
        Files.write(log4j.toPath(), text.replace("    <root>", BOOK_LOGGER).getBytes(StandardCharsets.UTF_8));
    }

    static void copy(File from, File to, Map<String, String> overrides) throws IOException {
        to.mkdirs();
        // from must be an existing directory, since listFiles gives null otherwise; the target
        // folder is new, so Files.copy never meets an existing file.
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target, overrides);
            } else if (file.getName().endsWith(".properties") || file.getName().endsWith(".cfg")) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                for (Map.Entry<String, String> override : overrides.entrySet()) {
                    // With (?m), ^ and $ match at each line, so every line starting with the key
                    // and '=' is replaced whole; for example "SocketAcceptPort=9878" becomes
                    // "SocketAcceptPort=40123", and keys missing from a file add nothing.
                    text = text.replaceAll("(?m)^" + override.getKey() + "=.*$", override.getKey() + "=" + override.getValue());
                }
                Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }

    FeedRunnerProcess start() throws IOException {
        return start(MainRunner.class.getName());
    }

    /** Starts a tool's main (headless) in the folder. */
    FeedRunnerProcess start(String mainClass) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // redirectErrorStream merges stderr into out.log, so awaitLine also sees stack traces.
        process = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                mainClass).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log")).start();
        return this;
    }

    /**
     * Starts with windows on DISPLAY (":99", the Xvfb display, when none is set): the replay feeds
     * open their recordings window.
     */
    FeedRunnerProcess startOnDisplay() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                MainRunner.class.getName()).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log"));
        // Only fills in DISPLAY when the environment has none, so an existing display is kept.
        if (System.getenv("DISPLAY") == null) {
            builder.environment().put("DISPLAY", ":99");
        }
        process = builder.start();
        return this;
    }

    /** Whether the process ended within the timeout. */
    boolean waitFor(long timeoutSeconds) throws InterruptedException {
        return process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
    }

    String log() throws IOException {
        return new String(Files.readAllBytes(new File(dir, "out.log").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Waits until a log line matches the pattern and returns that line, or null on timeout or exit.
     */
    String awaitLine(String regex, long timeoutSeconds) throws Exception {
        // The argument is a regex, not literal text: in "101.5" the dot matches any character.
        // Wrapping it in ^.* and .*$ makes find return the whole matching line.
        Pattern pattern = Pattern.compile("(?m)^.*" + regex + ".*$");
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
        while (System.currentTimeMillis() < end) {
            // Rereads the whole log every 300 ms and checks for a match before checking that the
            // process is alive, so a line written just before exit is still found.
            Matcher matcher = pattern.matcher(log());
            if (matcher.find()) {
                return matcher.group();
            }
            if (!process.isAlive()) {
                return null;
            }
            Thread.sleep(300);
        }
        return null;
    }

    String logTail() throws IOException {
        String log = log();
        // Keeps at most the last 8000 characters, or the whole log when it is shorter.
        return log.substring(Math.max(0, log.length() - 8000));
    }

    @Override
    public void close() throws Exception {
        if (process != null) {
            // Asks for a normal termination first and forces it only if the process is still
            // running after ten seconds; close works even if start was never called.
            process.destroy();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        }
        if (Boolean.getBoolean("keepRunnerDirs")) {
            return;
        }
        // Reverse order visits children before their folders, so each directory is empty by the
        // time it is deleted.
        for (Path path : (Iterable<Path>) Files.walk(dir.toPath()).sorted(Comparator.reverseOrder())::iterator) {
            Files.delete(path);
        }
    }
}
