/*
 * Subscribes through one BasicChannel configured from Rabbit.properties. Each subscribe builds a
 * new queue name from the configured queueName, the Rabbit name from GlobalProperties and the
 * current time in milliseconds, and keeps it by routing key so unSubscribe can find the queue
 * again.
 */
package com.dorrovan.mmm.utils.rabbit;

import com.dorrovan.mmm.utils.GlobalProperties;
import com.rabbitmq.client.QueueingConsumer;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RabbitClient {
    private static final String Properties_file = "Rabbit.properties";
    /**
     * Static and reloaded by every constructor, so the most recently created RabbitClient decides
     * what every instance reads.
     */
    public static Properties props;
    private BasicChannel subscriptionChannel = null;
    private final Map<String, String> subscribedQueues = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Logger log = Logger.getLogger(RabbitClient.class);
    public RabbitClient(String channelName) {
        initClient(channelName);
    }

    public static Properties getProps() {
        return props;
    }

    private void initClient(String channelName) {
        props=RabbitUtils.loadProperties(Properties_file);
        subscriptionChannel = RabbitUtils.createChannel(props, channelName);
        log.info("Connection Established successfully");
    }

    public void subscribe(String routingKey,Subscriber<QueueingConsumer.Delivery> consumer) {
        String queueName = props.getProperty("queueName")+"_"+ GlobalProperties.getInstance().getNameForRabbit()+"_"+
                Calendar.getInstance().getTime().getTime();
        subscriptionChannel.subscribe(props.getProperty("exchangeName"), queueName, routingKey, consumer);
        // A second subscribe on the same routing key overwrites the stored name, so unSubscribe
        // then reaches only the newest queue.
        subscribedQueues.put(routingKey, queueName);
    }

    public void unSubscribe(String routingKey){
        // Uses the timestamped queue name subscribe created for this routing key, falling back to
        // the bare configured queueName when none is recorded.
        String queueName = subscribedQueues.remove(routingKey);
        if (queueName == null) {
            queueName = props.getProperty("queueName");
        }
        subscriptionChannel.unsubscribe(props.getProperty("exchangeName"), queueName, routingKey);
    }
}
