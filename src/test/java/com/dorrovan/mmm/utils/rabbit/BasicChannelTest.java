/*
 * Runs BasicChannel against a RabbitMQ broker on the local host with the guest account and checks
 * its lifecycle. Unsubscribing must cancel the consumer and end its task thread, and close must
 * leave channel and connection closed. The keep-alive must stop after close. A reconnect after the
 * broker closes only the channel must also close the old connection. Exchange and queue names
 * carry a random UUID so that runs never share them.
 */
package com.dorrovan.mmm.utils.rabbit;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.QueueingConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BasicChannelTest {

    private static final String BROKER_IP = "127.0.0.1";

    @Test(timeout = 60000)
    public void unsubscribeCancelsTheConsumerAndEndsItsTask() throws Exception {
        BasicChannel basicChannel = new BasicChannel("guest", "guest", "/", BROKER_IP, 5672, 0, "BasicChannelTest");
        String exchange = "basicChannelTest.exchange." + UUID.randomUUID();
        String queue = "basicChannelTest.queue." + UUID.randomUUID();
        String routingKey = "basicChannelTest.routingKey";
        // A one-element array lets the anonymous subscriber hand its thread back, since a captured
        // local variable cannot be reassigned.
        final Thread[] taskThread = new Thread[1];
        final CountDownLatch received = new CountDownLatch(1);

        basicChannel.subscribe(exchange, queue, routingKey, new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery item) {
                taskThread[0] = Thread.currentThread();
                received.countDown();
            }
        }, false, true);
        // Waiting for this message makes sure the consumer's task thread exists and is recorded
        // before the unsubscribe.
        basicChannel.produce(exchange, routingKey, "hello");
        assertTrue(received.await(10, TimeUnit.SECONDS));

        basicChannel.unsubscribe(exchange, queue, routingKey);

        // A separate channel on the same connection does the checks and the cleanup;
        // queueDeclarePassive reports the queue's consumer count, which must be 0 after the
        // unsubscribe.
        Channel check = basicChannel.getConnection().createChannel();
        try {
            assertEquals(0, check.queueDeclarePassive(queue).getConsumerCount());
            // join waits at most 10 seconds, after which the task thread must have ended.
            taskThread[0].join(10000);
            assertFalse(taskThread[0].isAlive());
        } finally {
            check.queueDelete(queue);
            check.exchangeDelete(exchange);
            check.close();
        }
    }

    @Test(timeout = 60000)
    public void closeLeavesTheChannelAndConnectionClosed() throws Exception {
        BasicChannel basicChannel = new BasicChannel("guest", "guest", "/", BROKER_IP, 5672, 0, "BasicChannelTest");
        basicChannel.close();
        assertFalse(basicChannel.isOpen());
        assertFalse(basicChannel.getConnection().isOpen());
    }

    @Test(timeout = 60000)
    public void closeStopsTheKeepAliveSoItDoesNotReconnect() throws Exception {
        BasicChannel basicChannel = new BasicChannel("guest", "guest", "/", BROKER_IP, 5672, 0, "BasicChannelTest");
        basicChannel.close();

        // the keep-alive is sent every 30 s and a reconnect waits 2 s before its attempt
        Thread.sleep(36000);

        assertFalse(basicChannel.isOpen());
    }

    @Test(timeout = 60000)
    public void reconnectAfterAChannelCloseClosesTheOldConnection() throws Exception {
        BasicChannel basicChannel = new BasicChannel("guest", "guest", "/", BROKER_IP, 5672, 0, "BasicChannelTest");
        Connection oldConnection = basicChannel.getConnection();

        // The broker closes only the channel when a message goes to an exchange that does not exist.
        basicChannel.produce("basicChannelTest.missing." + UUID.randomUUID(), "", new byte[0]);

        // Polls every 100 ms for up to 30 seconds until the channel is open again on a connection
        // other than the old one.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(basicChannel.isOpen() && basicChannel.getConnection() != oldConnection)) {
            Thread.sleep(100);
        }
        assertTrue(basicChannel.isOpen());
        // The old connection must end closed and not stay open beside the new one.
        assertFalse(oldConnection.isOpen());
    }
}
