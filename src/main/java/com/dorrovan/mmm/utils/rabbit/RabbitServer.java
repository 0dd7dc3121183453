/*
 * Loads broker settings from Rabbit.properties in the working directory and opens one named send
 * channel in the constructor. Construction therefore throws a RuntimeException if the file or the
 * broker is unavailable. Both sendMessage overloads publish to the exchangeName property. The
 * first uses the routingKey property and the second a key supplied by the caller.
 */
package com.dorrovan.mmm.utils.rabbit;

import java.util.Properties;

import org.apache.log4j.Logger;

public class RabbitServer {
    
    private static final String Properties_file = "Rabbit.properties";
    private final  Properties props;
    private BasicChannel sendChannel = null; //used for sending messages to listeners
    private static final Logger log = Logger.getLogger(RabbitServer.class);

    public static final String EARLY_ALERT = "EarlyAlert";

    public RabbitServer(String channelName) {
        props = RabbitUtils.loadProperties(Properties_file);
        sendChannel = RabbitUtils.createChannel(props, channelName);
        log.info("Connection Established successfully");
        System.out.println("Connection Established successfully");
    }

    
    public void sendMessage(String message) {
        sendChannel.produce(props.getProperty("exchangeName"), props.getProperty("routingKey"), message.getBytes());
    }

    public void sendMessage(String routingKey, String message) {
        sendChannel.produce(props.getProperty("exchangeName"), routingKey, message.getBytes());
    }

}
