/*
 * Starts a client: configures log4j from ./log4j.xml in the working directory, then calls
 * FeedsClient.connect.
 */
package com.dorrovan.mmm.api.external.feed.client;

import org.apache.log4j.xml.DOMConfigurator;

public class FeedsClientRunner {

    public static void main(String[] args) {
        DOMConfigurator.configure("./log4j.xml");
        FeedsClient client = new FeedsClient();
        client.connect();       
    }
}
