/*
 * Publishes management events to a RabbitMQ fanout exchange, and subscribes to them, through a
 * BasicChannel that is created on first use. Both publish and subscribe hand their work to one
 * single-thread executor and return at once. Channel setup, publishing and queue binding therefore
 * all run on that one thread, in the order they were submitted. The channel is built and the
 * exchange is declared inside that thread the first time either operation runs.
 */
package com.dorrovan.mmm.management;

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

public class ManagementRabbitUtils {

    private static final Logger log = Logger.getLogger(ManagementRabbitUtils.class);

    private static final String ManagementExchange = "Management.exchange";
    private static final String ManagementQueueName = "Management.queue_";
    private static final String ManagementRoutingKey = "Management.routingKey";

    /**
     * This one worker thread serialises every channel operation. That is why the unsynchronised
     * lazy set-up in getBasicChannel is only ever reached from a single thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static BasicChannel basicChannel;

    public static void publish(final Object obj){
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    getBasicChannel().produce(ManagementExchange, ManagementRoutingKey, obj);
                } catch (Exception ex){
                    throw new PlatformException("could not publish market maker manager event.", ExceptionSeverity.error, ex);
                }
                return true;
            }
        });
    }

    public static void subscribe(final Subscriber<QueueingConsumer.Delivery> subscriber){
        // A random UUID suffix gives each subscribe call its own queue. Because the exchange is
        // fanout, every bound queue receives each published message whatever the routing key.
        final String queueName = ManagementQueueName + UUID.randomUUID();
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                boolean autoDelete = true;
                try {
                    getBasicChannel().subscribe(ManagementExchange, queueName, ManagementRoutingKey, subscriber, autoDelete, false);
                } catch (Exception ex) {
                    log.error("could not subscribe to management events.", ex);
                }
                return true;
            }
        });
    }

    private static BasicChannel getBasicChannel() {
        if (basicChannel == null){
            try {
                basicChannel = new BasicChannel("Management");
                basicChannel.exchangeDeclare(ManagementExchange, "fanout");
            } catch (Exception ex){
                throw new PlatformException("could not obtain basic channel. application management will not be possible", ExceptionSeverity.error, ex);
            }
        }

        return basicChannel;
    }
}
