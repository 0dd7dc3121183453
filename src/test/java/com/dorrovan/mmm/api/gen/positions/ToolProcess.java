package com.dorrovan.mmm.api.gen.positions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main in its own process, working in a temp copy of settings/&lt;name&gt; the way a
 * user starts it by hand; "key=value" lines named in the overrides are rewritten in the copy.
 */
public class ToolProcess implements AutoCloseable {

    private final File dir;
    private final Process process;

    public ToolProcess(String settingsName, Map<String, String> overrides, Class<?> mainClass, String... args) throws IOException {
        // Each process gets its own temp directory, so several tools running at once share no
        // files; close deletes it.
        dir = Files.createTempDirectory("tool-" + mainClass.getSimpleName()).toFile();
        // The same rewrite as in SettingsRun: keys act as regular expressions and values as
        // replacements, and only whole "key=" lines change.
        for (File file : new File("settings", settingsName).listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, String> override : overrides.entrySet()) {
                text = text.replaceAll("(?m)^" + override.getKey() + "=.*$", override.getKey() + "=" + override.getValue());
            }
            Files.write(new File(dir, file.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        // log4j.xml is relative to the working directory, so it is the copy from the settings
        // folder.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dlog4j.configuration=file:log4j.xml", "-cp", System.getProperty("java.class.path"), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        // out.log holds both standard output and standard error.
        process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log")).start();
    }

    public File file(String name) {
        return new File(dir, name);
    }

    public String read(String name) throws IOException {
        File file = file(name);
        // "" while the file does not exist yet.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    public String output() throws IOException {
        return read("out.log");
    }

    /**
     * Waits until the output holds the text the given number of times, or the process ends.
     */
    public boolean awaitOutput(String text, int times, long timeoutSeconds) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
        while (System.currentTimeMillis() < end) {
            String out = output();
            int count = 0;
            // The search restarts at at + 1, so overlapping matches count: "aa" is found twice in
            // "aaa".
            for (int at = out.indexOf(text); at >= 0; at = out.indexOf(text, at + 1)) {
                count++;
            }
            if (count >= times) {
                return true;
            }
            // A process that has ended will write no more, so waiting longer is pointless.
            if (!process.isAlive()) {
                return false;
            }
            Thread.sleep(200);
        }
        return false;
    }

    /**
     * The exit status, or -1 if the process is still running after the timeout.
     */
    public int awaitExit(long timeoutSeconds) throws InterruptedException {
        // On timeout the process keeps running until close.
        return process.waitFor(timeoutSeconds, TimeUnit.SECONDS) ? process.exitValue() : -1;
    }

    /**
     * The end of the output, for failure messages.
     */
    public String tail() throws IOException {
        String log = output();
        return log.substring(Math.max(0, log.length() - 6000));
    }

    @Override
    public void close() throws InterruptedException, IOException {
        // A normal exit is asked for first, then a forced kill after 10 seconds; the directory is
        // only deleted once the process is gone.
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        // Reverse order lists each file before its directory, so every directory is already empty
        // when it is deleted.
        for (Path path : (Iterable<Path>) Files.walk(dir.toPath()).sorted(Comparator.reverseOrder())::iterator) {
            Files.delete(path);
        }
    }
}
