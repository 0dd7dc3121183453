/*
 * Bridges a market-data server to RabbitMQ: it reads securities and field names from queries.txt,
 * subscribes to them on one session, and republishes field values on a Rabbit exchange, throttled
 * per field. A second session serves one-off reference-data requests that arrive over Rabbit and
 * publishes their answers to the same exchange. Both sessions deliver events to processEvent,
 * which dispatches data, status and session-termination events; a termination starts reconnect
 * attempts on the single publishing thread, bounded by a shared counter. Setup order matters: the
 * constructor loads the query file, then connect creates the channel and session options before
 * opening either session. The process ends at a configured time of day, through the tray icon's
 * exit item, or when the first connect fails.
 */
package com.dorrovan.mmm.api.bloomberg.subscriber;

import com.dalrolio.capital.model.exception.PlatformException;
import com.bloomberglp.blpapi.AbstractSession;
import com.bloomberglp.blpapi.CorrelationID;
import com.bloomberglp.blpapi.Element;
import com.bloomberglp.blpapi.ElementIterator;
import com.bloomberglp.blpapi.Event;
import com.bloomberglp.blpapi.EventHandler;
import com.bloomberglp.blpapi.EventQueue;
import com.bloomberglp.blpapi.Message;
import com.bloomberglp.blpapi.MessageIterator;
import com.bloomberglp.blpapi.Name;
import com.bloomberglp.blpapi.Request;
import com.bloomberglp.blpapi.Schema;
import com.bloomberglp.blpapi.Service;
import com.bloomberglp.blpapi.Session;
import com.bloomberglp.blpapi.SessionOptions;
import com.bloomberglp.blpapi.Subscription;
import com.bloomberglp.blpapi.SubscriptionList;
import com.dorrovan.mmm.modules.ui.util.MessageOptionPanelUI;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class BloombergSubscriber implements EventHandler {
    private static final Logger log = Logger.getLogger(BloombergSubscriber.class);

    /**
     * Resolved against the process's working directory; each line holds a query followed by
     * comma-separated field names, and it is read once by the constructor.
     */
    private static final String fileName = "queries.txt";
    private static final Name EXCEPTIONS = new Name("exceptions");
    private static final Name FIELD_ID = new Name("fieldId");
    private static final Name REASON = new Name("reason");
    private static final Name CATEGORY = new Name("category");
    private static final Name DESCRIPTION = new Name("description");
    /**
     * Read once when the class loads; every session built later gets these through
     * createSessionOptions, so a changed server address takes effect only in a new process.
     */
    private static final String serverIp = GlobalProperties.getInstance().getBloombergServerIp();
    private static final int serverPort = GlobalProperties.getInstance().getBloombergServerPort();

    /**
     * One thread runs both Rabbit publishes and session reconnect attempts, so they execute one
     * after another in submission order; a reconnect waiting on a session start delays any
     * publishes queued behind it.
     */
    private final ExecutorService rabbitPublishExecutor = Executors.newFixedThreadPool(1);

    /**
     * This counter is shared by both sessions and never reset. After 100 terminations and failed
     * reconnect attempts in total, across either session, reconnecting stops for good.
     */
    private int reconnectionCounter = 0;
    /**
     * Set by the timed shutdown task before the sessions are stopped, so the SessionTerminated
     * events that stopping produces do not start reconnect attempts.
     */
    private boolean isShutdown = false;


    public static void main(String[] args) {
        // Logging is configured before the constructor runs so its file-read errors are logged; a
        // connect failure tears down whatever was opened and exits the process.
        DOMConfigurator.configure("./log4j.xml");
        BloombergSubscriber subscriber = new BloombergSubscriber();
        scheduleTimedRecorderShutdown(subscriber);
        createServerIcon(subscriber);
        try {
            subscriber.connect();
        } catch (Exception e) {
            log.error("Could not connect to bloomberg, will shut down", e);
            subscriber.shutdown();
            System.exit(0);
        }
    }

    /**
     * Query string to its fields, and each field to its FieldData; the maps are built once in the
     * constructor and only read afterwards, while the FieldData objects inside are updated on each
     * publish.
     */
    private final Map<String, Map<String, FieldData>> queryFieldsMap;
    private BasicChannel basicChannel;

    // subscription
    private SessionOptions sessionOptions;
    private Session subscriptionSession;
    private SubscriptionList subscriptionList;

    // request
    private Session requestSession;
    private Service refDataService = null;


    public BloombergSubscriber() {
        queryFieldsMap = readQueryFieldsMapFromFile();
    }

    //===========
    // Connections
    //===========

    private void connect() throws Exception {
        // The channel and options must exist before either session starts: subscribe and request
        // both register Rabbit consumers on this channel, and connectToSession reads
        // sessionOptions.
        basicChannel = BloombergSubscriberRabbitUtils.createBasicChannel();
        sessionOptions = createSessionOptions();

        subscribe();
        request();
    }

    private void subscribe() throws Exception {
        connectToSubscriptionSessionAndSubscribe();

        BloombergSubscriberRabbitUtils.subscribeForBloombergSubscriptionMessages(basicChannel, new BloombergSubscriberRabbitUtils.BloombergSubscriptionMessagesHandler() {
            @Override
            public boolean handleMessage(BloombergSubscriberMessage message) {
                return false;
            }
        });
    }

    private void connectToSubscriptionSessionAndSubscribe() throws Exception {
        // Also called by the reconnect task after a SessionTerminated event; connectToSession
        // stops the previous session first, and a fresh SubscriptionList is built from the same
        // queries each time.
        this.subscriptionSession = connectToSession(this.subscriptionSession);
        if (subscriptionSession == null) {
            throw new PlatformException("Could not connect to subscription session");
        }

        if (!subscriptionSession.openService("//blp/mktdata")) {
            throw new PlatformException("Failed to open service //blp/mktdata for subscription");
        }

        subscriptionList = createSubscriptionList();
        subscriptionSession.subscribe(subscriptionList);
    }

    private void request() throws Exception {
        connectToRequestSession();

        // Requests arrive already deserialized from the request exchange; their answers go back
        // through publishChangeOnRabbit to the field-value exchange, not to any reply queue.
        BloombergSubscriberRabbitUtils.subscribeForBloombergRequestMessages(basicChannel, new BloombergSubscriberRabbitUtils.BloombergSubscriptionRequestMessagesHandler() {
            @Override
            public void handleMessage(BloombergSubscriberRequest message) {
                log.info("Received request: " + message);
                BloombergSubscriber.this.sendRequest(message);
            }
        });
    }

    private void connectToRequestSession() throws Exception {
        this.requestSession = connectToSession(this.requestSession);
        if (requestSession == null) {
            throw new PlatformException("Could not connect to request session");
        }
        if (!requestSession.openService("//blp/refdata")) {
            throw new PlatformException("Failed to open service //blp/refdata for request");
        }

        // Fetched again on every connect or reconnect, so sendRequest builds its requests from the
        // service of the current request session.
        refDataService = requestSession.getService("//blp/refdata");
    }



    //=========================
    // Subscription Session
    //=========================
    private SessionOptions createSessionOptions() {
        SessionOptions sessionOptions = new SessionOptions();
        sessionOptions.setServerHost(serverIp);
        sessionOptions.setServerPort(serverPort);

        return sessionOptions;
    }

    private SubscriptionList createSubscriptionList() {
        SubscriptionList subscriptionList = new SubscriptionList();
        for (String query : queryFieldsMap.keySet()) {
            List<String> fields = new ArrayList<>(queryFieldsMap.get(query).keySet());
            // One Subscription per query, with the query string doubling as the correlation object
            // that processSubscriptionDataEvent and processSubscriptionStatus cast back to String
            // to find the field map.
            subscriptionList.add(new Subscription(query, fields, new CorrelationID(query)));
        }

        return subscriptionList;
    }


    /**
     * Every resource is null-checked because this also runs from main's failure path, where
     * connect may have stopped partway; unsubscribing comes before the stop, and ASYNC stops
     * return without waiting for the sessions to end.
     */
    private void shutdown() {
            if (subscriptionSession != null) {
                if (subscriptionList != null) {
                    try {
                        subscriptionSession.unsubscribe(subscriptionList);
                    } catch (IOException e) {
                        log.error("Could not unsubscribe", e);
                    }
                }
                try {
                    subscriptionSession.stop(AbstractSession.StopOption.ASYNC);
                } catch (InterruptedException e) {
                    log.error("Could not stop subscribe session", e);
                }
            }

            if (requestSession != null) {
                try {
                    requestSession.stop(AbstractSession.StopOption.ASYNC);
                } catch (InterruptedException e) {
                    log.error("Could not stop request session", e);
                }
            }

            if (basicChannel != null) {
                basicChannel.close();
            }

    }

    /**
     * Passing this as the event handler routes events from both sessions into processEvent, which
     * tells them apart by comparing session references; a failed start returns null, which both
     * callers turn into a PlatformException.
     */
    private Session connectToSession(Session session) throws Exception {
        if (session != null) {
            // A non-null previous session is stopped before its replacement is created, so each
            // role field holds at most one session started by this method.
            session.stop(AbstractSession.StopOption.ASYNC);
        }
        log.info("Connecting to " + sessionOptions.getServerHost() + ":" + sessionOptions.getServerPort());
        session = new Session(sessionOptions, this);
        if (!session.start()) {
            log.error("Failed to start session:");
            return null;
        }

        log.info("Connected successfully to session");
        return session;
    }


    private Map<String, Map<String, FieldData>> readQueryFieldsMapFromFile() {
        Map<String, Map<String, FieldData>> queryFieldsMap = new HashMap<>();
        File file = new File(fileName);
        // A missing file yields an empty map and therefore an empty subscription list; any
        // exception while reading is logged and the map built so far is returned.
        if (file.exists()) {
            try {
                List list = FileUtils.readLines(file);
                for (Object lineObject : list) {
                    String line = (String) lineObject;
                    String[] lineSplit = line.split(",");
                    // First token is the query and the rest are field names, so "XYZ
                    // Equity,BID,ASK" maps XYZ Equity to {BID, ASK}; a repeated query line
                    // replaces the earlier line's fields, and a line with no comma gets an empty
                    // field set.
                    String query = lineSplit[0];
                    Map<String, FieldData> fields = new HashMap<>();
                    for (int i = 1; i < lineSplit.length; i++) {
                        String fieldName = lineSplit[i];
                        fields.put(fieldName, new FieldData(fieldName));

                    }
                    queryFieldsMap.put(query, fields);
                }
            } catch (Exception e) {
                log.error("Error reading from file " + fileName, e);
            }
        }
        return queryFieldsMap;
    }



    private static void scheduleTimedRecorderShutdown(final BloombergSubscriber subscriber) {
        Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();

        // A target already in the past is moved forward by one day: a target one hour ago gives
        // -3,600,000 + 86,400,000 = 82,800,000 ms, which is 23 hours.
        long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
        if (timeToTarget < 0) {
            timeToTarget += TimeUnit.DAYS.toMillis(1);
        }
        log.info("Will shut down process in " + timeToTarget + " millis (" + timeToTarget / 1000f / 60 / 60 + " hours)");
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
                log.info("Beginning to shutdown..");
                // The process exits even when shutdown throws.
                subscriber.isShutdown = true;
                try {
                    subscriber.shutdown();
                } catch (Exception e) {
                    log.error("Failed to shutdown  because of exception", e);
                }
                System.exit(0);
            }
        }, timeToTarget);
    }


    private static void createServerIcon(final BloombergSubscriber subscriber) {
        final PopupMenu menu;
        TrayIcon trayIcon;
        SystemTray tray;
        SystemTray.isSupported();
        ImageIcon img;
        // Without tray support no exit menu is built, and the subscriber keeps running with no UI.
        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
            return;
        }
        img = PlatformUIUtils.loadImageIcon("/images/IDServer.png");
        menu = new PopupMenu();
        MenuItem exit = new MenuItem("exit");
        // Exit asks for confirmation in a small frame: Yes stops the subscriber and exits the JVM,
        // No only hides the frame, and a new frame is built on every click of the menu item.
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Create a frame
                final JFrame frame = new JFrame("MessageOptionPanelUI");
                // Create an instance of the class, pass three parameters: message and two buttons' text
                MessageOptionPanelUI panel = new MessageOptionPanelUI("Are you sure you want to leave ? ","Yes","No");
                panel.setButtonAAction(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        subscriber.shutdown();
                        System.exit(0);
                    }
                });
                panel.setButtonBAction(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        frame.setVisible(false);
                    }
                });
                frame.setContentPane(panel.mainPanel);
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                frame.pack();
                frame.setLocation(400, 400);
                frame.setVisible(true);

            }
        });

        menu.add(exit);
        trayIcon = new TrayIcon(img.getImage(), "BloombergSubscriber", menu);
        trayIcon.setToolTip("BloombergSubscriber");

        tray = SystemTray.getSystemTray();
        try {
            // A failed add is only printed, leaving the subscriber running without an icon.
            tray.add(trayIcon);
        } catch (AWTException ex) {
            ex.printStackTrace();
        }

    }

    //================
    // Event Handler
    //================

    @Override
    public void processEvent(Event event, Session session) {
        try {
            // Catching everything here keeps an exception from a handler from escaping into the
            // session's event dispatch; every type other than data and subscription status,
            // session status included, goes to processMiscEvents.
            switch (event.eventType().intValue()) {
                case Event.EventType.Constants.SUBSCRIPTION_DATA:
                    processSubscriptionDataEvent(event);
                    break;
                case Event.EventType.Constants.SUBSCRIPTION_STATUS:
                    processSubscriptionStatus(event);
                    break;
                default:
                    processMiscEvents(event, session);
                    break;
            }
        } catch (Exception e) {
            log.error("Error in process event", e);
        }

    }

    private boolean processSubscriptionDataEvent(Event event) {
        MessageIterator messageIterator = event.messageIterator();
        while (messageIterator.hasNext()) {
            Message msg = messageIterator.next();
            // The correlation object is the query string set in createSubscriptionList; a message
            // whose query is not in the map is skipped.
            String query = (String) msg.correlationID().object();

            Map<String, FieldData> requestedFieldsMap = queryFieldsMap.get(query);
            if (requestedFieldsMap != null) {
                // Only top-level elements are scanned, and only a field that was requested for
                // this query, is non-null and renders to a non-empty string reaches the throttle
                // in handleNewFieldValue.
                int numFields = msg.asElement().numElements();
                for (int i = 0; i < numFields; ++i) {
                    Element field = msg.asElement().getElement(i);
                    if (!field.isNull()) {
                        String fieldName = field.name().toString();
                        if (requestedFieldsMap.containsKey(fieldName)) {
                            // A failure on one field is logged and the loop continues with the
                            // next field.
                            try {
                                String fieldValue = field.getValueAsString();

                                if (!fieldValue.isEmpty()) {
                                    handleNewFieldValue(query, requestedFieldsMap, fieldName, fieldValue);
                                }else {
                                    log.error("Not publishing because of empty value, field=" + fieldName + ", query=" + query);
                                }

                            } catch (Exception e) {
                                log.error("Could not publish field value, field=" + fieldName + ", query=" + query, e);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Throttle per query and field: a value is published when it differs from the last one sent,
     * or when the same value was last sent more than 60 seconds ago. With "10.5" sent at t=0,
     * "10.5" at t=30s is dropped, at t=61s it is sent again, and "10.6" at t=62s goes out at once.
     */
    private void handleNewFieldValue(String query, Map<String, FieldData> requestedFieldsMap, String fieldName, String fieldValue) {
        FieldData fieldData = requestedFieldsMap.get(fieldName);
        boolean sendUpdate;
        long now = System.currentTimeMillis();

        // A null lastSentValue marks a field never sent, so its first value always goes out even
        // though lastSentTime starts at 0.
        if (fieldData.lastSentValue == null || !fieldData.lastSentValue.equals(fieldValue)) {
            sendUpdate = true;
        } else if (now - fieldData.lastSentTime > 60000) { //1min
            sendUpdate = true;
        } else {
            sendUpdate = false;
        }

        if (sendUpdate) {
            // The bookkeeping is updated when the publish is queued, not when it completes, so a
            // publish that later fails still counts as sent for the throttle.
            fieldData.lastSentValue = fieldValue;
            fieldData.lastSentTime = now;
            BloombergSubscriberMessage message = new BloombergSubscriberMessage(query, fieldName, fieldValue);
            publishChangeOnRabbit(message);
        }
    }

    private void publishChangeOnRabbit(final BloombergSubscriberMessage message) {
        // Handing off to the single executor keeps the session's event thread from waiting on
        // Rabbit and keeps publishes in arrival order; the Future from submit is not kept, so an
        // exception from publish stays inside it and is not logged here.
        rabbitPublishExecutor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                BloombergSubscriberRabbitUtils.publish(basicChannel, message);
                log.info("Published on rabbit: " + message);
                return message;
            }
        });
    }

    /**
     * Status messages are only logged: the optional reason gives a category and description, and
     * each entry under exceptions names a field id with its reason category; nothing is
     * resubscribed.
     */
    private boolean processSubscriptionStatus(Event event)
    {
        MessageIterator messageIterator = event.messageIterator();
        while (messageIterator.hasNext()) {
            Message msg = messageIterator.next();
            String query = (String) msg.correlationID().object();

            log.info("***Subscription status: " + query + " - " + msg.messageType());

            if (msg.hasElement(REASON)) {
                Element reason = msg.getElement(REASON);
                log.info("\t" + reason.getElement(CATEGORY).getValueAsString() +
                        ": " + reason.getElement(DESCRIPTION).getValueAsString());
            }
            if (msg.hasElement(EXCEPTIONS)) {
                Element exceptions = msg.getElement(EXCEPTIONS);
                for (int i = 0; i < exceptions.numValues(); ++i) {
                    Element exInfo = exceptions.getValueAsElement(i);
                    Element fieldId = exInfo.getElement(FIELD_ID);
                    Element reason = exInfo.getElement(REASON);
                    log.info("\t" + fieldId.getValueAsString() +
                            ": " + reason.getElement(CATEGORY).getValueAsString());
                }
            }
        }
        return true;
    }


    private boolean processMiscEvents(Event event, Session session) {
        MessageIterator msgIter = event.messageIterator();
        while (msgIter.hasNext()) {
            Message msg = msgIter.next();
            log.info("*** " + event.eventType() + "::" + msg.messageType());
            try {
                // Among session status messages only SessionTerminated is acted on; every other
                // misc event is only logged above.
                if (event.eventType() == Event.EventType.SESSION_STATUS) {
                    if (msg.messageType().toString().equals("SessionTerminated")) {
                        // Reference comparison picks which role the terminated session played; a
                        // terminated session that matches neither current field, such as one
                        // already replaced, is ignored.
                        if (session == requestSession) {
                            reconnectionCounter += 1;

                            if (isShutdown || reconnectionCounter >= 100) {
                                log.error("!!!Request Session terminated, exceeded 100 reconnection attempts or in shutdown, restart the application!!" );
                            } else {
                                log.error("Request Session terminated, trying to reconnect");
                                // The reconnect runs on the executor rather than on the thread
                                // delivering this event, so this handler returns without waiting
                                // for the new session to start.
                                rabbitPublishExecutor.submit(new Callable<Object>() {
                                    @Override
                                    public Object call() throws Exception {
                                        try {
                                            connectToRequestSession();
                                        } catch (Exception e) {
                                            log.error("Could not reconnect request session", e);
                                            // Each failed attempt counts too, and the same
                                            // Callable resubmits itself with no delay until the
                                            // shared counter reaches 100 or shutdown begins.
                                            // Example: at 98 a termination makes 99, the attempt
                                            // fails, 100 is reached and retrying stops.
                                            reconnectionCounter += 1;
                                            if (!isShutdown && reconnectionCounter < 100) {
                                                rabbitPublishExecutor.submit(this);
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        } else if (session == subscriptionSession) {
                            reconnectionCounter += 1;

                            if (isShutdown || reconnectionCounter >= 100) {
                                log.error("!!!Subscription Session terminated, exceeded 100 reconnection attempts or in shutdown, restart the application!!" );
                            } else {
                                log.error("Subscription Session terminated, trying to reconnect");
                                rabbitPublishExecutor.submit(new Callable<Object>() {
                                    @Override
                                    public Object call() throws Exception {
                                        try {
                                            // Reopens the market-data service and subscribes again
                                            // to the full query list; FieldData state survives, so
                                            // a value equal to the last one sent is held back
                                            // until its minute has passed.
                                            connectToSubscriptionSessionAndSubscribe();
                                        } catch (Exception e) {
                                            log.error("Could not reconnect subscription session", e);
                                            reconnectionCounter += 1;
                                            if (!isShutdown && reconnectionCounter < 100) {
                                                rabbitPublishExecutor.submit(this);
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        }

                    }
                }
            } catch (Exception e) {
                log.error("Error handling misc event", e);
            }
        }
        return true;
    }

    /**
     * Runs on the Rabbit consumer thread and blocks it until the final RESPONSE or a
     * REQUEST_STATUS event arrives, so requests are served one at a time.
     */
    private void sendRequest(BloombergSubscriberRequest message) {
        // Create and fill the request for the reference data
        Request request = refDataService.createRequest("ReferenceDataRequest");
        // Each request carries one security and one field, taken from the Rabbit message.
        request.getElement("securities").appendValue(message.query);

        request.getElement("fields").appendValue(message.field);



        // Passing this queue to sendRequest delivers the replies here instead of to processEvent,
        // which is what lets this method wait for them in a loop.
        EventQueue eventQueue = new EventQueue();
        try {
            requestSession.sendRequest(request, eventQueue, new CorrelationID(message.query));
            boolean gotResponse = false;
            while (!gotResponse) {
                Event event = eventQueue.nextEvent();
                MessageIterator messageIterator = event.messageIterator();
                // PARTIAL_RESPONSE carries data too, but only RESPONSE or REQUEST_STATUS ends the
                // loop. Events of any other type are skipped.
                if (event.eventType().equals(Event.EventType.REQUEST_STATUS)) {
                    log.error("Request did not complete, query=" + message.query + ", field=" + message.field);
                    gotResponse = true;
                } else if (event.eventType().equals(Event.EventType.RESPONSE) ||
                        event.eventType().equals(Event.EventType.PARTIAL_RESPONSE)) {
                    while (messageIterator.hasNext()) {
                        Message msg = messageIterator.next();

                        if (msg.hasElement("securityData")) {
                            Element securityDataElement = msg.getElement("securityData");
                            int numValues = securityDataElement.numValues();
                            for (int i = 0; i < numValues; i++) { // for loop securtyData
                                Element fieldElement = securityDataElement.getValueAsElement(i);
                                String security = fieldElement.getElement("security").getValueAsString();




                                // Only the entry whose security string equals the requested query
                                // is used; data for any other security in the response is ignored.
                                if (security.equals(message.query)) {
                                    if (fieldElement.getElement("fieldData").hasElement(message.field)) {
                                        Element element = fieldElement.getElement("fieldData").getElement(message.field);
                                        if (!element.isNull()) {
                                            String value = "";

                                            // For a table-valued field the first element of every
                                            // row is joined with a trailing ";", so rows starting
                                            // with A and B give "A;B;"; other columns are dropped.
                                            if (element.datatype().equals(Schema.Datatype.SEQUENCE)) { //In case the element is a table
                                                int numberOfValues = element.numValues();
                                                for (int j = 0; j < numberOfValues; j++) { // for each row
                                                    final Element rowElement = element.getValueAsElement(j);

                                                    final ElementIterator rowIterator = rowElement.elementIterator();
                                                    final Element id1 = rowIterator.next();

                                                    value += id1.getValueAsString() + ";";
                                                }
                                            } else { //default case, String value
                                                value = element.getValueAsString();
                                            }

                                            // Unlike subscription data, request results skip the
                                            // per-field throttle and do not update FieldData;
                                            // every non-empty value is published, including values
                                            // from partial responses.
                                            if (!value.isEmpty()) {
                                                BloombergSubscriberMessage newMessage = new BloombergSubscriberMessage(message.query, message.field, value);
                                                publishChangeOnRabbit(newMessage);
                                            }else {
                                                log.error("Not publishing because of empty value, field=" + message.field + ", query=" + message.query);
                                            }
                                        }
                                    }
                                }
                            } // for loop securtyData

                        }
                    }

                    if(event.eventType() == Event.EventType.RESPONSE) {
// Response completely received, so we could exit
                        gotResponse = true;
                    }
                }

            }
        } catch(Exception ex) {
            // An exception ends the wait for this request after logging; values already published
            // from earlier partial responses stay published.
            log.error("Got Exception while requesting data:" ,ex);
        }

    }


    //==========
    // Inner classes
    //==========
    private static class FieldData {
        public final String fieldName;
        /**
         * Last value handed to publishChangeOnRabbit and the time it was handed over, read by
         * handleNewFieldValue's throttle; null and 0 until the first publish.
         */
        public String lastSentValue = null;
        public long lastSentTime = 0;

        public FieldData(String fieldName) {
            this.fieldName = fieldName;
        }
    }

}
