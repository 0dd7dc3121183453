/*
 * Pairs a fixed socket channel with a reassignable id: "SVR" on the client side, and null for
 * server-accepted connections.
 */
package com.dorrovan.mmm.utils.simplemsg;

import java.nio.channels.SocketChannel;

/**
 * this class represents the end point in socket
 */
public class EndPoint {

    public String id;
    public final SocketChannel channel;

    public EndPoint(String id, SocketChannel channel) {
        this.id = id;
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "EndPoint{" +
                "id='" + id + '\'' +
                ", channel=" + channel +
                '}';
    }
}
