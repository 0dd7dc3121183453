/*
 * Wraps one fanout exchange in a BasicChannel that is created lazily, publishes strings as bytes,
 * and passes each delivery on to every registered Subscriber. The first call to either publish or
 * subscribe builds the channel and declares the exchange. Only the first subscribe binds a queue,
 * named from the prefix plus a random UUID. Later subscribers are only appended to the shared list
 * that the single broker callback walks in order. Failures are rethrown as PlatformException
 * naming the channel.
 */
package com.dorrovan.mmm.utils.rabbit;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.rabbitmq.client.QueueingConsumer;

import java.util.UUID;

public class RabbitFanOutChannelWrapper {

    private final String exchange;
    private final String queueNamePrefix;
    private final String channelName;
    /**
     * Fanout exchanges ignore the routing key, so an empty one is used for both producing and
     * binding.
     */
    private static final String routingKey = "";
    private Header<Subscriber<QueueingConsumer.Delivery>> subscribes = new Header<Subscriber<QueueingConsumer.Delivery>>();

    // Basic producer/consumer for publishing on a certain fanout exchange
    private BasicChannel basicChannel;

    public RabbitFanOutChannelWrapper(String exchange, String queueNamePrefix, String channelName) {
        this.exchange = exchange;
        this.queueNamePrefix = queueNamePrefix;
        this.channelName = channelName;
    }

    protected void publish(String message) {
        try {
            getBasicChannel().produce(exchange, routingKey,  message.getBytes());
        }
        catch (Exception ex) {
            throw new PlatformException("could not publish message on " + channelName + " channel", ExceptionSeverity.error, ex);
        }
    }

    protected void subscribe(Subscriber<QueueingConsumer.Delivery> subscriber) {
        // Checked before addLast so that only the change from no subscribers to one binds a queue.
        // If every call bound its own queue, each callback would walk the whole list and
        // subscribers would get duplicates.
        boolean subscribe = subscribes.isEmpty();
        subscribes.addLast(subscriber);

        if (subscribe) {
            String queueName = queueNamePrefix + UUID.randomUUID();

            getBasicChannel().subscribe(exchange, queueName, routingKey, new Subscriber<QueueingConsumer.Delivery>() {
                @Override
                public void onMessage(QueueingConsumer.Delivery message) {
                    // The list is read live on each delivery, so subscribers added after the queue
                    // was bound still receive later messages.
                    for (Node<Subscriber<QueueingConsumer.Delivery>> node = subscribes.next(); node.isNotHeader(); node = node.next()) {
                        node.value.onMessage(message);
                    }
                }
            }, true, false);
        }
    }

    private BasicChannel getBasicChannel() {
        if (basicChannel == null) {
            try {
                basicChannel = new BasicChannel(channelName);
                basicChannel.exchangeDeclare(exchange, "fanout");
            }
            catch (Exception ex) {
                throw new PlatformException("could not obtain basic channel " + channelName, ExceptionSeverity.error, ex);
            }
        }
        return basicChannel;
    }
}
