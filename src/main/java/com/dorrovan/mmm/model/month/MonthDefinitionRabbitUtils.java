/*
 * Broadcasts and receives a month-definitions-changed signal over a RabbitMQ fanout exchange.
 * publishMonthDefChangedEvent sends an empty message. subscribeToMonthDefChangedEvents keeps local
 * subscribers in a shared list, and only the first call opens a broker queue; its single consumer
 * forwards each delivery to every subscriber in the list. The channel is created on first use, and
 * the exchange is declared at that point.
 */
package com.dorrovan.mmm.model.month;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.UUID;

public class MonthDefinitionRabbitUtils {
    private static final String EventMonthDefChangedExchange = "monthDefChanged.exchange";
    private static final String EventMonthDefChangedQueueName = "monthDefChanged.queue";
    private static final String EventMonthDefChangedRoutingKey = "";
    /**
     * Shared static list of local subscribers; a single broker consumer fans each message out to
     * all of them.
     */
    private static Header<Subscriber<QueueingConsumer.Delivery>> subscribes = new Header<Subscriber<QueueingConsumer.Delivery>>();

    private static BasicChannel basicChannel;

    public static void publishMonthDefChangedEvent() {
        try {
            // The body is empty, so the event carries no data and receivers must reload the
            // definitions themselves.
            getBasicChannel().produce(EventMonthDefChangedExchange, EventMonthDefChangedRoutingKey, "");
        } catch (Exception ex) {
            throw new PlatformException("could not publish month definition changed." , ExceptionSeverity.error, ex);
        }
    }

    public static void subscribeToMonthDefChangedEvents(Subscriber<QueueingConsumer.Delivery> subscriber) {
        // Emptiness is checked before adding, so only the first registration creates a broker
        // subscription; later ones just join the list.
        boolean subscribe = subscribes.isEmpty();
        subscribes.addLast(subscriber);
        if (subscribe) {
            // The random UUID suffix gives each process its own queue, so the fanout exchange
            // delivers a copy to every running instance.
            String queueName = EventMonthDefChangedQueueName + UUID.randomUUID();
            getBasicChannel().subscribe(EventMonthDefChangedExchange, queueName, EventMonthDefChangedRoutingKey, new Subscriber<QueueingConsumer.Delivery>() {
                @Override
                public void onMessage(QueueingConsumer.Delivery message) {
                    // The list is walked at delivery time until the header node comes round again,
                    // so subscribers added after the broker subscription still receive messages.
                    for (Node<Subscriber<QueueingConsumer.Delivery>> node= subscribes.next(); node.isNotHeader(); node=node.next()) {
                        node.value.onMessage(message);
                    }
                }
            }, true, false);
        }
    }

    static BasicChannel getBasicChannel(){
        if (basicChannel == null) {
            try {
                basicChannel = new BasicChannel("Month Settings");
                // A fanout exchange ignores routing keys, which is why the routing key is empty.
                basicChannel.exchangeDeclare(EventMonthDefChangedExchange,"fanout");
            } catch (Exception ex) {
                throw new PlatformException("could not obtain basic channel. month definition changed event will not be supported", ExceptionSeverity.error, ex);
            }
        }
        return basicChannel;
    }

}
