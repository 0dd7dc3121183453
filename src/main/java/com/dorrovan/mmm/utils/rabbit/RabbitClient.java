package com.dorrovan.mmm.utils.rabbit;

import com.dorrovan.mmm.utils.GlobalProperties;
import com.rabbitmq.client.QueueingConsumer;

import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RabbitClient {
    private static final String Properties_file = "Rabbit.properties";
    public static Properties props;
    private BasicChannel subscriptionChannel = null;

    private static final Logger log = Logger.getLogger(RabbitClient.class);
    public RabbitClient(String channelName) {
        initClient(channelName);
    }

    public static Properties getProps() {
        return props;
    }

    /**
     * Reloads the shared static props, so the last RabbitClient built decides which properties all
     * instances use.
     */
    private void initClient(String channelName) {
        props=RabbitUtils.loadProperties(Properties_file);
        subscriptionChannel = RabbitUtils.createChannel(props, channelName);
        log.info("Connection Established successfully");
    }

    public void subscribe(String routingKey,Subscriber<QueueingConsumer.Delivery> consumer) {
        // The millisecond timestamp makes queue names unique per call, but two calls in the same
        // millisecond produce the same name.
        String queueName = props.getProperty("queueName")+"_"+ GlobalProperties.getInstance().getNameForRabbit()+"_"+
                Calendar.getInstance().getTime().getTime();
        subscriptionChannel.subscribe(props.getProperty("exchangeName"), queueName, routingKey, consumer);
    }

    public void unSubscribe(String routingKey){
        // Uses the bare configured queueName, not the timestamped name subscribe created, so it
        // only matches a queue with exactly that name.
        subscriptionChannel.unsubscribe(props.getProperty("exchangeName"), props.getProperty("queueName"), routingKey);
    }
}
