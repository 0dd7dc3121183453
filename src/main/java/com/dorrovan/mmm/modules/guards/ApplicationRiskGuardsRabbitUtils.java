/*
 * Publishes risk guard events to a RabbitMQ fanout exchange and subscribes listeners to them. Both
 * operations are queued on one single-thread executor, so they run in submission order. The lazily
 * created channel is only touched from that thread. Failures are logged inside the task and never
 * reach the caller.
 */
package com.dorrovan.mmm.modules.guards;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ApplicationRiskGuardsRabbitUtils {

    private static final Logger log = Logger.getLogger(ApplicationRiskGuardsRabbitUtils.class);

    private static final String exchange = "ApplicationRiskGuards.exchange";
    private static final String queueName = "ApplicationRiskGuards.queue_";
    private static final String routingKey = "ApplicationRiskGuards.routingKey";
    /**
     * One worker thread serialises every publish and subscribe task, which is what lets the
     * unsynchronised channel field below be created and reused without locking.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created on first use by getBasicChannel and shared by all later tasks.
     */
    private static BasicChannel basicChannel;

    public static void publishGuardsEvent(final Object obj) {

        // Returns at once; the message is sent later on the executor thread, and the discarded
        // Future means callers cannot tell whether it was delivered.
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                log.info("About to produce message: " + obj);

                try {
                    BasicChannel basicChannel = getBasicChannel();
                    basicChannel.produce(exchange, routingKey, obj);
                    log.info("Message produced: " + obj);
                } catch (Exception ex) {
                    log.error("could not publish application risk guards event." , ex);
                }
                return true;
            }
        });
    }

    public static void subscribeToGuardsEvents(final Subscriber<QueueingConsumer.Delivery> subscriber) {

        // Each call gets its own queue named with a random UUID suffix. Because the exchange is a
        // fanout, every subscriber therefore receives its own copy of each published message.
        final String queueName = ApplicationRiskGuardsRabbitUtils.queueName + UUID.randomUUID();
        final boolean autoDelete = true;

        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    BasicChannel basicChannel = getBasicChannel();
                    // The returned Future is never read, so a failed subscription is logged here.
                    basicChannel.subscribe(exchange, queueName, routingKey, subscriber, true, false);
                } catch (Exception ex) {
                    log.error("could not subscribe to application risk guards events.", ex);
                }

                return true;
            }
        });
    }

    /**
     * Creates the channel and declares the exchange on first call and returns the cached channel
     * after that. If the channel constructor fails, the field stays null, so the next task tries
     * again. The thrown PlatformException is caught and logged by the calling task.
     */
    private static BasicChannel getBasicChannel() {
        if (basicChannel == null) {
            try {
                basicChannel = new BasicChannel("Risk Guards");
                // A fanout exchange delivers to every bound queue and ignores the routing key, so
                // the fixed routingKey has no filtering effect.
                basicChannel.exchangeDeclare(exchange, "fanout");
            } catch (Exception ex) {
                String message = "could not obtain basic channel. application risk guards events will not be supported";
                log.error(message, ex);
                throw new PlatformException(message, ExceptionSeverity.error, ex);
            }
        }
        return basicChannel;
    }

}
