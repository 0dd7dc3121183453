/*
 * Keeps one process-wide listener that owns a single channel and queue subscription from
 * BloombergSubscriberRabbitUtils, and fans each incoming message out to the handlers registered
 * for its query. The constructor creates the channel and subscribes an inner dispatching handler.
 * subscribe adds a handler under a query and re-creates the queue if it was deleted. The inner
 * handler and unsubscribe drop handlers and delete the queue once no query has any handler left.
 * One ReentrantLock guards the handler map and the queue name across all of these paths.
 */
package com.dorrovan.mmm.api.bloomberg.subscriber.listener;

import com.dorrovan.mmm.api.bloomberg.subscriber.BloombergSubscriberMessage;
import com.dorrovan.mmm.api.bloomberg.subscriber.BloombergSubscriberRabbitUtils;
import com.dorrovan.mmm.api.bloomberg.subscriber.BloombergSubscriberRabbitUtils.BloombergSubscriptionMessagesHandler;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Subscribe to queue and receive messages from bloomberg
 */
public class BloombergSubscriberListener {

    private static final Logger log = Logger.getLogger(BloombergSubscriberListener.class);

    private static BloombergSubscriberListener listener;


    /**
     * Creates the instance on the first call, which also opens the channel and the queue
     * subscription; later calls return that same instance.
     */
    public static BloombergSubscriberListener getListener() {
        if (listener == null) {
            listener = new BloombergSubscriberListener();
        }
        return listener;
    }


    /**
     * The only handler registered with the queue; it looks up and calls the per-query handlers.
     */
    private final BloombergSubscriptionMessagesHandler innerMessagesHandler;
    /**
     * Null means no queue subscription currently exists, which is what makes subscribe subscribe
     * again.
     */
    private String queueName;
    private final BasicChannel basicChannel;

    /**
     * Maps a query to its handlers; a list can become empty but its key stays in the map.
     */
    private Map<String, List<BloombergSubscriptionMessagesHandler>> messagesHandlers = new HashMap<String, List<BloombergSubscriptionMessagesHandler>>();
    /**
     * Reentrant so deleteQueueIfNeeded can lock again while a caller in this class already holds
     * the lock.
     */
    private ReentrantLock queueLock = new ReentrantLock();

    private BloombergSubscriberListener() {
        this.innerMessagesHandler = new BloombergSubscriptionMessagesHandler() {
            @Override
            public boolean handleMessage(BloombergSubscriberMessage message) {
                try {
                    queueLock.lock();
                    // Handlers are keyed by message.query; a message whose query has no entry
                    // still runs the queue cleanup check below.
                    List<BloombergSubscriptionMessagesHandler> handlers = messagesHandlers.get(message.query);
                    if (handlers != null) {
                        // Removals are collected and applied after the loop because removing from
                        // the list while iterating it would throw ConcurrentModificationException.
                        List<BloombergSubscriptionMessagesHandler> handlersToRemove = new ArrayList<BloombergSubscriptionMessagesHandler>();
                        for (BloombergSubscriptionMessagesHandler messagesHandler : handlers) {
                            if (messagesHandler.handleMessage(message)) {
                                // we will remove handles that decide that they are not to be invoked anymore
                                handlersToRemove.add(messagesHandler);
                            }
                        }
                        for (BloombergSubscriptionMessagesHandler handler : handlersToRemove) {
                            handlers.remove(handler);
                        }
                    }
                    // If the removals just emptied every list, the queue is deleted here. Because
                    // the constructor subscribes before any handler exists, a message that arrives
                    // before the first subscribe also deletes the queue.
                    deleteQueueIfNeeded();
                } finally {
                    queueLock.unlock();
                }
                // Always returns false; among the per-query handlers, returning true is the signal
                // to drop them.
                return false;
            }
        };
        // The channel must exist before the subscription call below uses it.
        this.basicChannel = BloombergSubscriberRabbitUtils.createBasicChannel();
        this.queueName = BloombergSubscriberRabbitUtils.subscribeForBloombergSubscriptionMessages(basicChannel, this.innerMessagesHandler);
        log.info("Subscribe to bloomberg first time, queueName=" + queueName);
    }

    /**
     * Deletes the queue only when every handler list is empty or the map is empty. For example,
     * {A:[], B:[h]} keeps the queue, while {A:[], B:[]} deletes it. queueName is checked again
     * under the lock before deleting.
     */
    protected void deleteQueueIfNeeded() {
        if (queueName != null) {
            // should we delete queue
            boolean hasMoreListeners = false;
            for (List<BloombergSubscriptionMessagesHandler> list : messagesHandlers.values()) {
                if (!list.isEmpty()) {
                    hasMoreListeners = true;
                    break;
                }
            }
            if (!hasMoreListeners) {
                try {
                    queueLock.lock();
                    if (queueName != null) {
                        BloombergSubscriberRabbitUtils.unsubscribeAndDeleteQueueForBloombergSubscriptionMessages(basicChannel, queueName);
                        log.info("Deleting queue to bloomberg, queueName=" + queueName);
                        // Clearing the name lets the next subscribe call create a new queue.
                        queueName = null;
                    }
                } finally {
                    queueLock.unlock();
                }
            }
        }
    }

    /**
     * Subscribe for bloomberg data based on query
     *
     * @param query
     * @param handler
     */
    public void subscribe(String query, BloombergSubscriptionMessagesHandler handler) {
        try {
            queueLock.lock();
            // The first subscription for a query creates its list; adding the same handler twice
            // makes it run twice per message.
            List<BloombergSubscriptionMessagesHandler> list = messagesHandlers.get(query);
            if (list == null) {
                list = new ArrayList<BloombergSubscriptionMessagesHandler>();
                messagesHandlers.put(query, list);
            }
            list.add(handler);
            // Re-subscribes after the queue was deleted and stores the new queue name.
            if (queueName == null) {
                queueName = BloombergSubscriberRabbitUtils.subscribeForBloombergSubscriptionMessages(basicChannel, this.innerMessagesHandler);
                log.info("Subscribe again to bloomberg, queueName=" + queueName);
            }
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Unsubscribe handler for query
     *
     * @param query
     * @param handler
     */
    public void unsubscribe(String query, BloombergSubscriptionMessagesHandler handler) {
        try {
            queueLock.lock();
            List<BloombergSubscriptionMessagesHandler> list = messagesHandlers.get(query);
            if (list != null) {
                // Removes only the first matching occurrence, and checks the queue only when
                // something was actually removed; the emptied list stays in the map.
                if (list.remove(handler)) {
                    log.info("Deleted handle for query " + query);
                    deleteQueueIfNeeded();
                }
            }
        } finally {
            queueLock.unlock();
        }
    }
}
