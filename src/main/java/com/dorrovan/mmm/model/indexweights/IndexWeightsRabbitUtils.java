/*
 * Publishes and receives an empty "index weights changed" notification over a RabbitMQ fanout
 * exchange. A single BasicChannel is created lazily and declares the exchange the first time
 * either publishing or subscribing needs it. Local subscribers are kept in a static list. Only the
 * first call to subscribeToIndexWeightsChangedEvents binds a queue, and that one broker handler
 * forwards each delivery to every subscriber in the list, including those added after it was
 * bound.
 */
package com.dorrovan.mmm.model.indexweights;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.UUID;

public class IndexWeightsRabbitUtils {

    private static final String EventIndexWeightsChangedExchange = "indexWeightsChanged.exchange";
    private static final String EventIndexWeightsChangedQueueName = "indexWeightsChanged.queue";
    /**
     * The routing key is empty because a fanout exchange, declared in getBasicChannel, delivers to
     * every bound queue regardless of key.
     */
    private static final String EventIndexWeightsChangedRoutingKey = "";

    private static Header<Subscriber<QueueingConsumer.Delivery>> subscribes = new Header<>();

    private static BasicChannel basicChannel;

    /**
     * The message body is empty; the event itself is the whole signal. Failures from creating the
     * channel or from sending are wrapped in a PlatformException.
     */
    public static void publishIndexWeightsChangedEvent() {
        try {
            getBasicChannel().produce(EventIndexWeightsChangedExchange, EventIndexWeightsChangedRoutingKey, "");
        } catch (Exception ex) {
            throw new PlatformException("could not publish index weights changed.", ExceptionSeverity.error, ex);
        }
    }

    public static void subscribeToIndexWeightsChangedEvents(Subscriber<QueueingConsumer.Delivery> subscriber) {
        // Emptiness is checked before adding, so the broker subscription is made exactly once per
        // process, on the first local subscriber.
        boolean isFirst = subscribes.isEmpty();
        subscribes.addLast(subscriber);
        if (isFirst) {
            // A random UUID suffix gives each process its own queue, so with the fanout exchange
            // every process receives its own copy of each event.
            String queueNameRandom = EventIndexWeightsChangedQueueName + UUID.randomUUID();
            getBasicChannel().subscribe(
                    EventIndexWeightsChangedExchange,
                    queueNameRandom,
                    EventIndexWeightsChangedRoutingKey,
                    new Subscriber<QueueingConsumer.Delivery>() {
                        @Override
                        public void onMessage(QueueingConsumer.Delivery delivery) {
                            // Walks from the node after the list header until it reaches a header
                            // node again, calling each registered subscriber in the order they
                            // were added.
                            for (Node<Subscriber<QueueingConsumer.Delivery>> node = subscribes.next(); node.isNotHeader(); node = node.next()) {
                                node.value.onMessage(delivery);
                            }
                        }
                    },
                    true,
                    false
            );
        }
    }

    /**
     * Package-private lazy accessor used by both publish and subscribe; if construction or the
     * exchange declaration throws, the error is rethrown as a PlatformException.
     */
    static BasicChannel getBasicChannel() {
        if (basicChannel == null) {
            try {
                basicChannel = new BasicChannel("Index Weights");
                basicChannel.exchangeDeclare(EventIndexWeightsChangedExchange, "fanout");
            } catch (Exception ex) {
                throw new PlatformException("could not obtain basic channel. index weights changed event will not be supported", ExceptionSeverity.error, ex);
            }
        }
        return basicChannel;
    }
}
