package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

public interface FNXQueryReplyListener {
    /**
     * Shared no-op listener; returning true means it is removed after its first reply.
     */
    public static final FNXQueryReplyListener empty = new EmptyListener();

    /**
     * @return TRUE if remove from list of listeners, FALSE if keep the listener. */
    public boolean replyReceived(FNXMessage msgReceived);

    /**
     * Consumes one reply and asks to be dropped.
     */
    static class EmptyListener implements FNXQueryReplyListener{

        public boolean replyReceived(FNXMessage msgReceived) {
            return true;
        }
    }
}
