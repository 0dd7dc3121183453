/*
 * Native callback that takes a market message pointer and a message number. It reads the
 * pointed-to ANSI string and queues it on the K300 live multicast feed unless the string starts
 * with "Test".
 */
package com.dorrovan.mmm.api.sivron.spider;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Callback;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live.K300LiveMulticastFeed;

public class MarketMsgCallback extends Callback {
    public Pointer message;
    public LongInt messageNum;

    public MarketMsgCallback() {
        message	= new Pointer(AnsiString.class);
        messageNum = new LongInt();

        // The parameter order, message pointer first and then the number, must match the order the
        // native caller passes them.
        init(new Parameter[]{message, messageNum}, null);
    }

    @Override
    public void callback()
    {
        final AnsiString	str		= (AnsiString)message.getReferencedObject();
        final String		strval  = str.getValue();

        if (!strval.startsWith("Test")) {
            K300LiveMulticastFeed.addToPendingMessages(strval);
        }
    }
}
