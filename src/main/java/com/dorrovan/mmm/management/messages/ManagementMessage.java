/*
 * Base for management messages: each subclass gets a header stamped with its own type.
 */
package com.dorrovan.mmm.management.messages;

public abstract class ManagementMessage {
    public ManagementMessageHeader header;

    protected ManagementMessage(ManagementMessageHeader.MessageType type){
        header = new ManagementMessageHeader(type);
    }
}
