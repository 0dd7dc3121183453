/*
 * Standalone server that keeps the latest Korea feed message per instrument and serves it to
 * socket clients. Messages arrive through addMessageToCache, are filtered by their two-character
 * type and keyed by a 12-character instrument id cut at a per-type offset. They go into today's
 * fixed-data or market-data map, which a timer periodically writes out as length-prefixed records.
 * At startup, files last modified before today are renamed with their date and today's maps are
 * reloaded, with the newest non-empty dated fixed-data file loaded as a fallback. A client sends
 * loadMarket or loadFix, gets one message per line, then "end".
 */
package com.dorrovan.mmm.api.korea.feedhandler.cache;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessageType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.mail.MailSender;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class KoreaCacheServer {
    private static Logger log = Logger.getLogger(KoreaCacheServer.class);
    /**
     * Each cached message is keyed by this many characters from its type's instrumentIdIndex; for
     * example, an A0 fixed-data message uses characters 18 through 29.
     */
    private static final int instrumentIdLength = 12;
    /**
     * Width of the zero-padded decimal length written before each record; readFromFileToMap reads
     * exactly this many characters back, so a 37-character message is framed as "0037" followed by
     * the message.
     */
    private static final int msgLengthSize = 4;
    private static final int CACHE_SERVER_PORT = KoreaGlobalProperties.getInstance().getCachedServerPort();
    private static final int maxConnections = KoreaGlobalProperties.getInstance().getKoreaCacheServerMaxClients();

    /**
     * A0 is the only fixed-data type kept; fixed-data messages of any other type are dropped.
     */
    private static Map<String, MessageDetails> fixDataMessageTypeToDetails = new HashMap<String, MessageDetails>();

    /**
     * Market-data types kept in the cache; each has its instrument id at offset 5.
     */
    private static Map<String, MessageDetails> cacheMessageTypeToDetails = new HashMap<String, MessageDetails>();

    static {
        fixDataMessageTypeToDetails.put("A0", new MessageDetails(KoreaFeedMessageType.A0, 18));

        cacheMessageTypeToDetails.put("B6", new MessageDetails(KoreaFeedMessageType.B6, 5));
        cacheMessageTypeToDetails.put("G7", new MessageDetails(KoreaFeedMessageType.G7, 5));
        cacheMessageTypeToDetails.put("A3", new MessageDetails(KoreaFeedMessageType.A3, 5));
        cacheMessageTypeToDetails.put("M4", new MessageDetails(KoreaFeedMessageType.M4, 5));
    }


    /**
     * Connected clients; the queue also serves as the monitor for the connection-limit wait and
     * notify.
     */
    private ConcurrentLinkedQueue<Client> clientList;
    /**
     * Concurrent because feed threads write, the timer task writes the map to disk and client
     * threads read it at the same time.
     */
    private Map<String, String> marketTodayCacheDataMessageMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> marketTodayFixDataMessageMap = new ConcurrentHashMap<String, String>();
    /**
     * Filled once at startup from the newest dated fixed-data file; it is read only by loadFix
     * when today's fixed data is empty and by the mail report.
     */
    private Map<String, String> marketPreviousFixDataMessageMap = new ConcurrentHashMap<String, String>();

    private File writeTodayCacheFile = new File("./cache/cacheFile");
    private File writeTodayFixDataFile = new File("./cache/fixData");
    /**
     * Null when no dated, non-empty fixed-data file exists.
     */
    private File writePreviousFixDataFile;

    /**
     * Logging is configured before construction so startup messages are captured; the constructor
     * starts the socket server and timers before init connects the feeds.
     */
    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4j.xml");
        KoreaCacheServer server = new KoreaCacheServer();
        KoreaCacheListener.init(server);
    }

    public KoreaCacheServer() {
        clientList = new ConcurrentLinkedQueue<Client>();
        // Creates ./cache, the parent of both cache files, so the later renames and periodic
        // writes have a directory to work in.
        writeTodayCacheFile.getParentFile().mkdirs();
        // Renaming must happen before getPreviousFile, so a file last modified on an earlier day
        // counts as a previous file, and before createCache, so its content is not loaded as
        // today's.
        reNameFileIfOld(writeTodayCacheFile);
        reNameFileIfOld(writeTodayFixDataFile);
        writePreviousFixDataFile = getPreviousFile(writeTodayFixDataFile);
        createCache();
        createServer();
    }

    /**
     * Scans the directory for names that extend the base name, such as fixData.dd-MM-yyyy, skips
     * files whose first line is missing, and keeps the one with the latest date suffix. A file
     * whose suffix fails to parse is logged and skipped.
     */
    private File getPreviousFile(File file) {
        File dir = new File(file.getParent());
        File[] files = dir.listFiles();
        File previousFile = null;
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy");
        DateTime latest = null;
        if (files != null) {
            for (File potentialFile : files) {
                // The length check excludes the base file itself.
                if (potentialFile.getName().startsWith(file.getName()) && potentialFile.getName().length() > file.getName().length()) {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(potentialFile));
                        if (br.readLine() != null) {
                            if (null == previousFile) {
                                previousFile = potentialFile;
                                // Removing everything up to the last dot leaves only the date
                                // suffix for the formatter.
                                latest = formatter.parseDateTime(previousFile.getName().replaceAll(".*\\.", ""));
                            } else {
                                DateTime potential = formatter.parseDateTime(potentialFile.getName().replaceAll(".*\\.", ""));
                                if (potential.isAfter(latest)) {
                                    latest = potential;
                                    previousFile = potentialFile;
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("Could not find previous file", e);
                    }
                }
            }
        }
        return previousFile;
    }

    /**
     * Renames the file to name.dd-MM-yyyy, using the day it was last modified, when that day is
     * before today. A missing file reports a last-modified time of 0, so the move is tried, fails
     * and is logged.
     */
    private void reNameFileIfOld(File file) {
        DateMidnight midnight = new DateMidnight();
        DateMidnight lastModified = new DateMidnight(file.lastModified());
        // midnight is the start of today, so a file modified at any time today is kept, while one
        // modified yesterday evening is renamed.
        if (midnight.isAfter(lastModified)) {
            String oldFileName = file.getAbsolutePath();
            File newFile = new File(file.getParent(), file.getName() + "." + lastModified.toString("dd-MM-yyyy"));
            try {
                FileUtils.moveFile(file, newFile);
                File oldFile = new File(oldFileName);
            } catch (IOException e) {
                log.error("failed changing file name", e);
            }
        }
    }

    //This method call the socket listener
    private void createServer() {
        // The accept loop runs as a timer task with zero delay, so the constructor returns without
        // blocking on the socket.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                                                   @Override
                                                   public void onTimer() {
                                                       try {
                                                           ServerSocket serverSocket = new ServerSocket(CACHE_SERVER_PORT);
                                                           log.info("max allowed connections: " + maxConnections);
                                                           // Accepting pauses while the client count is at the
                                                           // limit and resumes when a client leaves.
                                                           while (true) {
                                                               synchronized (clientList) {
                                                                   // The count is checked again after every wake-up,
                                                                   // since notifyAll can wake this loop when no slot is
                                                                   // free.
                                                                   while (clientList.size() >= maxConnections) {
                                                                       clientList.wait();
                                                                   }
                                                               }
                                                               log.info("currently connected: " + clientList.size());
                                                               // accept blocks outside the lock, so client threads
                                                               // can still take the monitor in removeClient and
                                                               // notify.
                                                               Socket server = serverSocket.accept();
                                                               Client client = new Client(server);
                                                               log.info("new Connection Arrived!");
                                                               clientList.add(client);

                                                               // Each client is served on its own new thread.
                                                               Thread t = new Thread(client);
                                                               t.start();
                                                           }
                                                       } catch (IOException ioe) {
                                                           // Any IOException, including failure to bind the
                                                           // port, leaves the loop for good, and no further
                                                           // clients are accepted.
                                                           log.error("IOException on socket listen: " + ioe);
                                                       } catch (InterruptedException ie) {
                                                           log.error("Interrupted while waiting for a free connection slot: " + ie);
                                                           Thread.currentThread().interrupt();
                                                       }
                                                   }

                                               }, 0
        );
    }

    private void createCache() {
        // populate cache from files (latest save)
        readFromFileToMap(writeTodayFixDataFile, marketTodayFixDataMessageMap, fixDataMessageTypeToDetails);
        // Each map is reloaded from its own file, filtered with the same type table that
        // addMessageToCache uses for it.
        readFromFileToMap(writeTodayCacheFile, marketTodayCacheDataMessageMap, cacheMessageTypeToDetails);
        if (writePreviousFixDataFile != null) {
            readFromFileToMap(writePreviousFixDataFile, marketPreviousFixDataMessageMap, fixDataMessageTypeToDetails);
        }

        // The two today maps are written out repeatedly on the global timer, with 10 and 5000 as
        // the timing arguments; the previous-day map is never written back.
        GlobalTimer.getInstance().scheduleTask(
                new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        // FileWriter without append truncates, so each save replaces the whole
                        // file with the current map.
                        writeMapToFile(writeTodayCacheFile, marketTodayCacheDataMessageMap);
                        writeMapToFile(writeTodayFixDataFile, marketTodayFixDataMessageMap);
                    }
                }, 10, 5000);

        if (GlobalProperties.getInstance().getSendMailReport()) {
            String mailReportStr = GlobalProperties.getInstance().scheduleMailReportTime();

            DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
            // Only the hour and minute of the configured HH:mm value are used to build today's
            // report time.
            DateTime mailReportTime = formatter.parseDateTime(mailReportStr);
            Date mailReportDateTime = DateUtils.getEladTimeDateToday(mailReportTime.hourOfDay().get(), mailReportTime.minuteOfHour().get(), 0);
            DateTime today = new DateTime();
            // If the report time has already passed when the server starts, no status mail is
            // scheduled for this run.
            if (today.toDate().before(mailReportDateTime)) {
                TimeEventScheduler.signupSubject(new TimeEventSubject() {
                    @Override
                    public void timeEventHappened() {
                        // today is captured at startup, so the logged date is the day the server
                        // started.
                        log.info("Sending mails for date " + today.toString("dd-MM-yyyy"));
                        String[] to = GlobalProperties.getInstance().getMailRecipients();
                        final String subject;
                        // The subject reports today's data if any A0 message arrived or was
                        // reloaded today, otherwise historical data if the previous file loaded,
                        // and a failure if both maps are empty.
                        if (marketTodayFixDataMessageMap.size() != 0) {
                            subject = "Korea is working on today's fixed data";
                        } else {
                            if (marketPreviousFixDataMessageMap.size() != 0) {
                                subject = "Korea is working on historical fixed data";
                            } else {
                                subject = "Korea fixed data snapshot failed to load - no today data nor history";
                            }
                        }
                        // Sent with empty cc and bcc lists and an empty body; the subject carries
                        // the status.
                        MailSender.sendMailFromPegasus(to, new String[]{}, new String[]{}, "", subject);
                    }
                }, mailReportDateTime.getTime());
            } else log.error("Time to send status mail has already passed");

        }
    }

    //This method write the maps to local text files
    private void writeMapToFile(File file, Map<String, String> market) {
        try {
            BufferedWriter bufWrite = new BufferedWriter(new FileWriter(file));
            for (String message : market.values()) {
                // Records are concatenated with no separator, so the length prefix alone marks
                // their bounds; keys are not written and are derived again from each message on
                // load.
                String msgLength = StringUtils.padWithZeros(String.valueOf(message.length()), msgLengthSize);
                bufWrite.write(msgLength + message);
            }
            bufWrite.flush();
            bufWrite.close();
        } catch (Exception e) {
            log.error("error in writing to file:" + file.getName(), e);
        }

    }

    /**
     * Rebuilds keys exactly as addMessageToCache does and skips records whose type is not in
     * messageDetailsMap; a missing file leaves the map empty.
     */
    private void readFromFileToMap(File file, Map<String, String> marketMap, Map<String, MessageDetails> messageDetailsMap) {
        if (file.exists()) {
            char[] msgLengthBuffer = new char[msgLengthSize];
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                while ((bufferedReader.read(msgLengthBuffer)) > 0) {
                    int msgLength = Integer.parseInt(new String(msgLengthBuffer));
                    char[] buffer = new char[msgLength];
                    // A body that reads as zero or fewer characters ends the load; for example, a
                    // "0000" prefix stops reading at that point.
                    if (bufferedReader.read(buffer) <= 0) break;
                    String msg = new String(buffer);
                    String msgType = msg.substring(0, 2);
                    MessageDetails  messageDetails = messageDetailsMap.get(msgType);
                    if (messageDetails !=null) marketMap.put(msg.substring(messageDetails.instrumentIdIndex, messageDetails.instrumentIdIndex+instrumentIdLength), msg);
                }
                bufferedReader.close();
            } catch (IOException e) {
                log.warn("error in reading from file:" + file.getName(), e);
            }
        }
    }

    //This method filter the messages to cache only data available on cache server
    public void addMessageToCache(boolean fixData, String message) {
        // A later message for the same instrument replaces the earlier one, so each map holds only
        // the latest message per id. The message must have at least two characters, and for a
        // known type at least instrumentIdIndex plus 12.
        Map<String, String> marketMap = fixData ? marketTodayFixDataMessageMap : marketTodayCacheDataMessageMap;
        String msgType = message.substring(0, 2);
        MessageDetails messageDetails = fixData ? fixDataMessageTypeToDetails.get(msgType) : cacheMessageTypeToDetails.get(msgType);
        if (messageDetails != null) {
            String instrumentId = message.substring(messageDetails.instrumentIdIndex, messageDetails.instrumentIdIndex + instrumentIdLength);
            // Only fixed-data additions are logged.
            if (fixData)
                        log.info("Add message to cache, fix data=" + fixData + ", msgType=" + msgType + ", instrumentId=" + instrumentId);

            marketMap.put(instrumentId, message);
        }
    }

    //Implements Runnable, represent a new client in the server.
    private class Client implements Runnable {
        private Socket serverSocket;
        private String line;
        private PrintWriter out;

        //Simple Constructor
        public Client(Socket serverSocket) {
            this.serverSocket = serverSocket;
        }

        //Run Function - handles the life-time of the client, is called by start.
        public void run() {
            try {
                // Commands are read line by line; any other line is ignored and the loop waits for
                // the next one.
                BufferedReader in = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));
                out = new PrintWriter(serverSocket.getOutputStream(), true);
                log.info("new Client");
                while ((line = in.readLine()) != null) {
                    // Sends every cached market-data message, one per line, and then stops
                    // reading, so each connection serves one command.
                    if (line.equalsIgnoreCase("loadMarket")) {
                        for (String quoteDataMessage : marketTodayCacheDataMessageMap.values()) {
                            out.println(quoteDataMessage);
                        }
                        break;
                    } else {
                        if (line.equalsIgnoreCase("loadFix")) {
                            // Today's fixed data is sent when present; otherwise the previous
                            // day's map is sent, which may itself be empty.
                            if (marketTodayFixDataMessageMap.size() != 0) {
                                for (String dataMessage : marketTodayFixDataMessageMap.values()) {
                                    out.println(dataMessage);
                                }
                            } else {
                                log.error("sending last trading day fix data instead of current");
                                for (String dataMessage : marketPreviousFixDataMessageMap.values()) {
                                    out.println(dataMessage);
                                }
                            }
                            break;
                        }
                    }

                }
                // The "end" terminator is sent even when the client closes its input without a
                // recognized command.
                out.println("end");
                serverSocket.close();
                // Frees the slot and wakes the accept loop if it is waiting.
                removeClient();

            } catch (IOException ioe) {
                log.error("IOException on socket listen: " + ioe);
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    log.error("IOException on socket close: " + e);
                }
                removeClient();
            }
        }

        /**
         * The remove needs no lock on the concurrent queue, but notifyAll must hold the clientList
         * monitor or it throws IllegalMonitorStateException.
         */
        private void removeClient() {
            clientList.remove(this);
            synchronized (clientList) {
                clientList.notifyAll();
            }
        }

        /**
         * Null until run has opened the output stream.
         */
        public PrintWriter getOut() {
            return out;
        }
    }

    /**
     * Per-type offset of the instrument id inside a message.
     */
    private static class MessageDetails {
        public final KoreaFeedMessageType messageType;
        public final int instrumentIdIndex;

        private MessageDetails(KoreaFeedMessageType messageType, int instrumentIdIndex) {
            this.messageType = messageType;
            this.instrumentIdIndex = instrumentIdIndex;
        }
    }

}
