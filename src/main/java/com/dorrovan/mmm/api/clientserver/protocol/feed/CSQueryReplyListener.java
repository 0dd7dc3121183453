package com.dorrovan.mmm.api.clientserver.protocol.feed;

/**
 * Receives reply parts for a query tag registered in the feed's listener list.
 */
public interface CSQueryReplyListener {
    
    public static final CSQueryReplyListener empty = new EmptyListener(); 
    
    /**
     * 
     * @param msg
     * @return true if the message is the last part of the query reply (therefore the caller should remove the listener).
     */
    public boolean replyReceived(CSMessage msg);
    
    public class EmptyListener implements CSQueryReplyListener {
        @Override
        public boolean replyReceived(CSMessage msg) {
            return true;
        }
    }
}
