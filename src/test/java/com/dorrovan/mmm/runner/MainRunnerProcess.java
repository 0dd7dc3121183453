/*
 * Runs MainRunner as a separate JVM on the current classpath, with a temp directory as its working
 * directory. That directory holds a copy of one settings folder with chosen key=value lines
 * rewritten. Tests then probe the child: poll a port until it accepts, log on over FIX, and read
 * the tail of its merged output; close kills it and deletes the directory. FixClient is a
 * QuickFIX/J initiator that records logon and queues incoming application messages.
 * ExchangeStandIn is a loopback listener that accepts and holds the connections the runner makes.
 * Each of the three is AutoCloseable, so tests nest them in try-with-resources.
 */
package com.dorrovan.mmm.runner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quickfix.ApplicationAdapter;
import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.MsgType;

/**
 * Starts MainRunner in its own process, working in a temp copy of settings/&lt;name&gt;, the way the
 * runner is started by hand; "key=value" lines named in the overrides are rewritten in the copy.
 */
class MainRunnerProcess implements AutoCloseable {

    /**
     * Child's working directory, holding the copied settings and out.log; close deletes it with
     * everything in it.
     */
    private final File dir;
    private final Process process;

    MainRunnerProcess(String settingsName, Map<String, String> overrides) throws IOException {
        // The settings folder is resolved against the test JVM's working directory, and the copy
        // is made before start, so the child only ever sees the rewritten files.
        dir = Files.createTempDirectory("mainrunner-" + settingsName).toFile();
        copy(new File("settings", settingsName), dir, overrides);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // stdout and stderr are merged into out.log inside the copy, which logTail reads while the
        // child runs. Since the child runs in the copy, relative paths in its settings resolve
        // there.
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MainRunner.class.getName())
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
    }

    /**
     * Recursive copy: directories are recreated and walked, and files other than .properties and
     * .cfg are copied byte for byte. Those two kinds are read as UTF-8, rewritten and written out.
     * An override key with no matching line leaves the file as it was; nothing is appended.
     */
    private static void copy(File from, File to, Map<String, String> overrides) throws IOException {
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdir();
                copy(file, target, overrides);
                continue;
            }
            if (!file.getName().endsWith(".properties") && !file.getName().endsWith(".cfg")) {
                Files.copy(file.toPath(), target.toPath());
                continue;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, String> override : overrides.entrySet()) {
                // (?m) makes ^ and $ match at each line, so every line that begins exactly with
                // key= is replaced whole. For example, SnapshotPort=9000 becomes
                // SnapshotPort=41234 under the override SnapshotPort -> 41234. A line indented or
                // written as "key = value" is not matched.
                text = text.replaceAll("(?m)^" + override.getKey() + "=.*$", override.getKey() + "=" + override.getValue());
            }
            Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Port 0 lets the OS pick a free port; the socket is closed on return, so the number is left
     * for the child to bind.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Tries a loopback connection every half second until it succeeds or the process ends.
     */
    boolean acceptsConnection(int port, long timeoutSeconds) throws InterruptedException {
        // Wall-clock deadline. The loop also ends when the child exits, so a crashed runner
        // returns false at once.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
        while (System.currentTimeMillis() < end && process.isAlive()) {
            try (Socket socket = new Socket()) {
                // Each attempt waits at most one second to connect, and a failure sleeps half a
                // second, so attempts come roughly every 0.5 to 1.5 seconds. The probe socket is
                // closed right after it connects.
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                return true;
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        return false;
    }

    /**
     * Logs on with a QuickFIX/J initiator (FIXT.1.1, FIX.5.0) and tells whether a logon came back.
     */
    boolean answersFixLogon(int port, String senderCompID, String targetCompID, long timeoutSeconds) throws Exception {
        // The client is stopped on return either way, so the answer only says whether a logon
        // arrived within the timeout.
        try (FixClient client = new FixClient(port, senderCompID, targetCompID)) {
            return client.awaitLogon(timeoutSeconds);
        }
    }

    /**
     * QuickFIX/J initiator settings of a FIXT.1.1 / FIX.5.0 session to a loopback port, without a data
     * dictionary (the platform's own tags and messages are outside FIX's values).
     */
    static SessionSettings loopbackInitiator(SessionID sessionID, int port) {
        // StartTime and EndTime both at midnight leave the session open all day. ReconnectInterval
        // 1 retries the connect every second while the runner's acceptor is still starting.
        // BeginString is set in the given session's section, matching the FIXT.1.1 SessionID
        // FixClient builds.
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "initiator");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("HeartBtInt", "30");
        settings.setString("ReconnectInterval", "1");
        settings.setString("SocketConnectHost", "127.0.0.1");
        settings.setString("SocketConnectPort", String.valueOf(port));
        settings.setString("DefaultApplVerID", "FIX.5.0");
        settings.setString("UseDataDictionary", "N");
        settings.setString(sessionID, "BeginString", "FIXT.1.1");
        return settings;
    }

    boolean isAlive() {
        return process.isAlive();
    }

    /**
     * The end of the runner's output, for failure messages.
     */
    String logTail() throws IOException {
        // Rereads the whole log on each call and keeps at most the last 6000 characters; a
        // 10000-character log yields characters 4000 onward.
        String log = new String(Files.readAllBytes(new File(dir, "out.log").toPath()), StandardCharsets.UTF_8);
        return log.substring(Math.max(0, log.length() - 6000));
    }

    @Override
    public void close() throws InterruptedException, IOException {
        // Asks the child to terminate and waits up to ten seconds, then kills it forcibly and
        // waits. The child is gone before the directory it writes out.log into is deleted.
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        // Reverse order puts each directory's contents before the directory itself, so every
        // directory is empty when it is deleted.
        for (Path path : (Iterable<Path>) Files.walk(dir.toPath()).sorted(Comparator.reverseOrder())::iterator) {
            Files.delete(path);
        }
    }

    /**
     * QuickFIX/J initiator (FIXT.1.1, FIX.5.0, no data dictionary, as the runners' acceptors) that
     * logs on to a runner and queues the application messages it receives.
     */
    static class FixClient implements AutoCloseable {
        private final SessionID sessionID;
        private final SocketInitiator initiator;
        /**
         * Counted down by the first onLogon; later logons, for example after a reconnect, leave it
         * at zero.
         */
        private final CountDownLatch loggedOn = new CountDownLatch(1);
        /**
         * Unbounded queue, filled from the QuickFIX/J callback thread and drained by receive on
         * the test thread.
         */
        private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

        FixClient(int port, String senderCompID, String targetCompID) throws ConfigError {
            sessionID = new SessionID("FIXT.1.1", senderCompID, targetCompID);
            SessionSettings settings = loopbackInitiator(sessionID, port);
            initiator = new SocketInitiator(new ApplicationAdapter() {
                @Override
                public void onLogon(SessionID id) {
                    loggedOn.countDown();
                }

                @Override
                public void fromApp(Message message, SessionID id) {
                    received.add(message);
                }
            }, new MemoryStoreFactory(), settings, new ScreenLogFactory(settings), new DefaultMessageFactory());
            // start returns without waiting for logon; awaitLogon is the way to wait for the
            // session.
            initiator.start();
        }

        boolean awaitLogon(long timeoutSeconds) throws InterruptedException {
            return loggedOn.await(timeoutSeconds, TimeUnit.SECONDS);
        }

        void send(Message message) {
            // Looks the session up by the same SessionID the initiator was built with, so the
            // message goes out on that session.
            Session.lookupSession(sessionID).send(message);
        }

        /**
         * The next received message of the given MsgType (others are dropped), or null on timeout.
         */
        Message receive(String msgType, long timeoutSeconds) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
            Message message;
            // Each poll waits only for the time left until the deadline. Messages of other types
            // are dropped and the wait continues; once the deadline passes, poll gets a
            // non-positive wait and yields null on an empty queue. For example, receive("W", 5)
            // with X then W queued returns the W.
            while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (message.getHeader().getString(MsgType.FIELD).equals(msgType)) {
                    return message;
                }
            }
            return null;
        }

        @Override
        public void close() {
            // Stops the initiator with a forced disconnect.
            initiator.stop(true);
        }
    }

    /**
     * Loopback listener standing in for an exchange endpoint that a runner dials: it accepts
     * connections and holds them open without answering.
     */
    static class ExchangeStandIn implements AutoCloseable {
        /**
         * Loopback only, on an OS-chosen port, with a backlog of five.
         */
        private final ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        private final List<Socket> held = new CopyOnWriteArrayList<Socket>();
        /**
         * Opened by the first accepted connection; dialed(timeout) reports whether one arrived in
         * time.
         */
        private final CountDownLatch dialed = new CountDownLatch(1);

        ExchangeStandIn() throws IOException {
            // The acceptor thread is a daemon, so it never keeps the JVM alive. It adds each
            // accepted socket to held until accept throws, which closing serverSocket causes.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        held.add(serverSocket.accept());
                        dialed.countDown();
                    }
                } catch (IOException closed) {
                    // closed by close()
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        boolean dialed(long timeoutSeconds) throws InterruptedException {
            return dialed.await(timeoutSeconds, TimeUnit.SECONDS);
        }

        @Override
        public void close() throws IOException {
            // Closing the listener first ends the acceptor loop, then each held connection is
            // closed. CopyOnWriteArrayList lets this loop iterate while the acceptor may still be
            // adding.
            serverSocket.close();
            for (Socket socket : held) {
                socket.close();
            }
        }
    }
}
