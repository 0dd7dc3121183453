/*
 * Client object whose connect method has an empty body.
 */
package com.dorrovan.mmm.api.external.feed.client;

public class FeedsClient{
    
    public void connect(){
    }

}
