/*
 * Exposes the RabbitMQ broker's address, port, heartbeat, user name and password as constants,
 * each read once from the GlobalProperties singleton when the class is initialized, so later
 * changes to those properties are not seen here.
 */
package com.dorrovan.mmm.utils.rabbit;

import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * The Rabbit broker settings of the global properties.
 */
public class RabbitSettings {
    public static final String BrokerIp = GlobalProperties.getInstance().getRabbitIp();
    public static final int BrokerPort = GlobalProperties.getInstance().getRabbitPort();
    public static final int Heartbeat = GlobalProperties.getInstance().getRabbitHeartbeat();
    public static final String BrokerUserName = GlobalProperties.getInstance().getRabbitUserName();
    public static final String BrokerPassword = GlobalProperties.getInstance().getRabbitPassword();
}
