/*
 * Static helpers that read a properties file and open a BasicChannel. The channel is built either
 * from the UserName, Password, VirtualHost, Host, Port and Heartbeat keys or from explicit
 * arguments. Every failure is rethrown as an unchecked RuntimeException.
 */
package com.dorrovan.mmm.utils.rabbit;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RabbitUtils {
    private static final Logger log = Logger.getLogger(RabbitUtils.class);
    /**
     * Holds the path from the most recent loadProperties call, shared by all callers. Both
     * createChannel error messages quote it, so the message shows "null" if no file was loaded
     * first.
     */
    private static String propsFile; //saving it for exception logging;

    public static Properties loadProperties(String propsFile) {
        RabbitUtils.propsFile = propsFile;
        try {
            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(propsFile);
            props.load(fis);
            fis.close();
            log.info("loaded properties file - " + propsFile);
            return props;
        } catch (Exception e) {
            throw new RuntimeException("Unable to read from properties file - " + propsFile);
        }
    }

    public static BasicChannel createChannel(Properties props, String channelName) {
        try {
            // A missing or non-numeric Port or Heartbeat makes Integer.parseInt throw. The catch
            // below reports that as a failure to create the channel.
            BasicChannel sendChannel = new BasicChannel(props.getProperty("UserName"), props.getProperty("Password"),props.getProperty("VirtualHost"),
                    props.getProperty("Host"),Integer.parseInt(props.getProperty("Port")),
                    Integer.parseInt(props.getProperty("Heartbeat")), channelName);
            log.info("connected to Rabbitmq, created a channel");
            return sendChannel;
        }
        catch (Exception e) {
            throw new RuntimeException("Unable to create a channel. Check that RabbitMQ is running and that the values in " + propsFile + " are correct.", e);
        }
    }

    public static BasicChannel createChannel(String userName, String password, String virtualHost,
                                             String host, int port, int heartbeat, String channelName) {
        try {
            BasicChannel sendChannel = new BasicChannel(userName, password, virtualHost, host, port, heartbeat, channelName);
            log.info("connected to Rabbitmq, created a channel");
            return sendChannel;
        }
        catch (Exception e) {
            throw new RuntimeException("Unable to create a channel. Check that RabbitMQ is running and that the values in " + propsFile + " are correct.", e);
        }
    }
}
