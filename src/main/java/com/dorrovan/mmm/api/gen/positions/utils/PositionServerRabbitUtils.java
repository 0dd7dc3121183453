/*
 * A lazily created singleton that loads PositionsServer.properties once. It exposes the connection
 * and queue settings through getters. It also builds one BasicChannel from those settings and
 * shares it among all callers of createChannel. Every getter reads the Properties object loaded in
 * the constructor, so that file must be readable when getInstance first runs.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class PositionServerRabbitUtils {
	
    /**
     * Opened by FileInputStream, so the file is looked up relative to the process's working
     * directory.
     */
    private static String Properties_file = "PositionsServer.properties";
    private static PositionServerRabbitUtils instance = null;
    private Properties props;

    public static PositionServerRabbitUtils getInstance() {
        if (instance == null)
            instance = new PositionServerRabbitUtils();
        return instance;
    }

    /**
     * Any failure from getProperties is rethrown as a PlatformException. That exception carries
     * only the file name, not the cause.
     */
    private PositionServerRabbitUtils() throws PlatformException {
        super();
        try {
            props = getProperties(Properties_file);
        } catch (Exception e) {
            throw new PlatformException("Unable to read from properties file - " + Properties_file);
        }
    }

    private Properties getProperties(String propsFile) throws Exception {
        Properties props = new Properties();
        try {
            // The stream is closed only after a successful load. Any exception is wrapped in a
            // RuntimeException with its cause attached.
            FileInputStream fis = new FileInputStream(propsFile);
            props.load(fis);
            fis.close();
        } catch (Exception e) {
            throw new RuntimeException("Unable to read from properties file - " + Properties_file , e);
        }
        return props;
    }
    //////////////Rabbit Basic Channel
    private BasicChannel positionsBasicChannel = null;
    private ReentrantLock positionsChannelLock = new ReentrantLock();

    public BasicChannel createChannel() {
        // The outer null test skips the lock once the channel exists. The inner test, made while
        // holding the lock, lets only the first caller construct it.
        if (positionsBasicChannel == null){
            try {
                positionsChannelLock.lock();
                if (positionsBasicChannel == null) {
                    positionsBasicChannel = new BasicChannel(
                            getUserName(),
                            getPassword(),
                            getVirtualHost(),
                            getHost(),
                            getPort(),
                            getHeartbeat(),
                            "Position Server", true);
                }
            }
            catch (Exception e) {
                // This also catches NumberFormatException from getPort or getHeartbeat when those
                // keys are missing or not numeric.
                throw new RuntimeException("Unable to create a channel. Check that RabbitMQ is running and that the " +
                        "values in PositionsServer.Properties are correct." , e);
            }
            finally {
                // Runs on both the success and the failure path, so the lock is always released.
                positionsChannelLock.unlock();
            }
        }
        return positionsBasicChannel;
    }

    ////////////// Properties getters
    public String getUserName() {
        // Each string getter returns null when its key is absent from the file.
        return props.getProperty("UserName");
    }
    public String getPassword() {
        return props.getProperty("Password");
    }
    public String getVirtualHost() {
        return props.getProperty("VirtualHost");
    }
    public String getHost() {
        return props.getProperty("Host");
    }
    public int getPort() {
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric Port; the
        // same holds for Heartbeat.
        return Integer.parseInt(props.getProperty("Port"));
    }
    public int getHeartbeat() {
        return Integer.parseInt(props.getProperty("Heartbeat"));
    }
    public String getExchange() {
        return props.getProperty("exchangeName");
    }
    public String getPositionsServerRPCQueueName() {
        return props.getProperty("PositionsServerRPCQueueName");
    }
    public String getPositionsServerMaintenanceRPCQueueName() {
	return props.getProperty("PositionsServerMaintenanceRPCQueueName");
    }
}
