/*
 * Wraps one shared BasicChannel with two fanout exchanges, one carrying field values out of the
 * subscriber and one carrying reference-data requests into it. Outgoing messages are sent as their
 * comma-joined serialize() text, and incoming deliveries are decoded and passed to a
 * caller-supplied handler interface. createBasicChannel must be called first, since every other
 * method takes the channel it returns.
 */
package com.dorrovan.mmm.api.bloomberg.subscriber;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.UUID;

import org.apache.log4j.Logger;

public class BloombergSubscriberRabbitUtils {
    private static final Logger log = Logger.getLogger(BloombergSubscriberRabbitUtils.class);

    private static final String exchangeName = "BloombergSubscriber.exchange";
    private static final String queueName = "BloombergSubscriber.queue";
    /**
     * Fanout exchanges ignore the routing key, so the empty key used for every produce and
     * subscribe has no effect on routing.
     */
    private static final String routingKey = "";

    private static final String requestExchangeName = "BloombergSubscriberRequest.exchange";
    private static final String requestQueueName = "BloombergSubscriberRequest.queue";


    private static BasicChannel basicChannel;

    public static BasicChannel createBasicChannel() {
        // The first call opens the channel and declares both exchanges; later calls return the
        // same instance without declaring again.
        if (basicChannel == null) {
            try {
                basicChannel = new BasicChannel("BloombergSubscriber");

                basicChannel.exchangeDeclare(exchangeName, "fanout");

                basicChannel.exchangeDeclare(requestExchangeName, "fanout");


                return basicChannel;
            } catch (Exception ex) {
                throw new PlatformException("could not obtain basic channel for BloombergSubscriber", ExceptionSeverity.error, ex);
            }
        }

        return basicChannel;
    }

    public static void publish(BasicChannel basicChannel, BloombergSubscriberMessage message) {
        try {
            // Bytes use the platform default charset, matching the new String(...) decoding in
            // both subscribe methods.
            basicChannel.produce(exchangeName, routingKey, message.serialize().getBytes());
        } catch (Exception ex) {
            throw new PlatformException("could not publish BloombergSubscriberMessage.", ExceptionSeverity.error, ex);
        }
    }

    public static String subscribeForBloombergSubscriptionMessages(BasicChannel basicChannel, final BloombergSubscriptionMessagesHandler messagesHandler) {
        Subscriber<QueueingConsumer.Delivery> subscriber = new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery delivery) {
                try {
                    String message = new String(delivery.getBody());
                    // Exceptions from deserializing a malformed body or from the handler are
                    // logged here and go no further; the handler's boolean result is not used.
                    messagesHandler.handleMessage(BloombergSubscriberMessage.deserialize(message));
                } catch (Exception e) {
                    log.error("Error handling message from rabbit", e);
                }
            }
        };

        // The random suffix gives every call its own queue name, so each subscriber consumes from
        // a separate queue on the fanout exchange; the name is returned for
        // unsubscribeAndDeleteQueueForBloombergSubscriptionMessages.
        String queueName = BloombergSubscriberRabbitUtils.queueName + UUID.randomUUID();
        basicChannel.subscribe(exchangeName, queueName, routingKey, subscriber, true, false);

        return queueName;
    }

    public static void unsubscribeAndDeleteQueueForBloombergSubscriptionMessages(BasicChannel basicChannel, String queueName) {
        basicChannel.unsubscribe(exchangeName, queueName, routingKey);
        basicChannel.deleteQueue(queueName);
    }

    public interface BloombergSubscriptionMessagesHandler {
        boolean handleMessage(BloombergSubscriberMessage message);
    }


    /**
     * Counterpart of subscribeForBloombergRequestMessages: requests go to the request exchange,
     * kept apart from the field-value exchange.
     */
    public static void publishRequest(BasicChannel basicChannel, BloombergSubscriberRequest message) {
        try {
            basicChannel.produce(requestExchangeName, routingKey, message.serialize().getBytes());
        } catch (Exception ex) {
            throw new PlatformException("could not publish BloombergSubscriberMessage.", ExceptionSeverity.error, ex);
        }
    }

    public static void subscribeForBloombergRequestMessages(BasicChannel basicChannel, final BloombergSubscriptionRequestMessagesHandler messagesHandler) {
        Subscriber<QueueingConsumer.Delivery> subscriber = new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery delivery) {
                try {
                    String message = new String(delivery.getBody());
                    messagesHandler.handleMessage(BloombergSubscriberRequest.deserialize(message));
                } catch (Exception e) {
                    log.error("Error handling message from rabbit", e);
                }
            }
        };

        // Same per-call random queue naming as for field values, but the name is not returned, so
        // this queue cannot be passed to the unsubscribe helper.
        String queueName = BloombergSubscriberRabbitUtils.requestQueueName + UUID.randomUUID();
        basicChannel.subscribe(requestExchangeName, queueName, routingKey, subscriber, true, false);
    }

    public interface BloombergSubscriptionRequestMessagesHandler {
        void handleMessage(BloombergSubscriberRequest message);
    }

}
