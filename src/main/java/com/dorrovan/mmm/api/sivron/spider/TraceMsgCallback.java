/*
 * Native callback that takes a message number and a pointer to an ANSI string and logs the text
 * through the SpiderAgent logger. Number 4, the INFO_MSG id in SpiderErrorCode, is logged at info
 * level. Every other number, including 2, is logged at error level.
 */
package com.dorrovan.mmm.api.sivron.spider;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Callback;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import org.apache.log4j.Logger;

public class TraceMsgCallback extends Callback {
    public Int32 messageNum;
    public Pointer message;

    public static final Logger log = Logger.getLogger(SpiderAgent.class);

    public TraceMsgCallback() {
        messageNum = new Int32();
        message = new Pointer(AnsiString.class);
        // The number comes first and the string pointer second, the reverse of the order in
        // MarketMsgCallback.
        init(new Parameter[]{messageNum, message}, null);
    }

    @Override
    public void callback()
    {
        final long msgNo =  messageNum.getValue();
        final Parameter obj	= message.getReferencedObject();
        final AnsiString str = (AnsiString) obj;
        final String strval  = str.getValue();

        if (msgNo == 4) {
            log.info("K300 multicast Trace Message = " +strval);
        } else {
            log.error("K300 multicast Error Message = " +strval);
        }
    }
}
