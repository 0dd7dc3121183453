/*
 * Turns a login or logout reply from the Korea OMS into an action. The constructor keeps the first
 * three characters as a result code. Process either tells the OMS the request succeeded or throws
 * a fatal PlatformException carrying the code and, for codes 801 to 803, a readable reason.
 */
package com.dorrovan.mmm.api.korea.oms.messages.incoming;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.korea.oms.KoreaOMS;

public class KoreaLoginLogoutAckMessage extends KoreaOMSIncomingMessage {

    private String rcode;

    public KoreaLoginLogoutAckMessage(String message) {
        parseMessage(message);
    }

    public void parseMessage(String message) {
        // Text shorter than three characters throws StringIndexOutOfBoundsException.
        rcode = message.substring(0, 3);
    }

    @Override
    public void process(KoreaOMS oms) {
        if (rcode.equalsIgnoreCase("000")) {
            oms.loginOrLogoutSucceeded();
        } else {
            // Codes other than 801, 802 and 803 keep this empty message text.
            String errorMsg = "";
            if (rcode.equals("801")) {
                errorMsg = "invalid ID or PW";
            }else if (rcode.equals("802")){
                errorMsg = "invalid Account or PW";
            }else if (rcode.equals("803")){
                errorMsg = "invalid UID";
            }
            throw new PlatformException("Error logging in to Korea OMS, code=" + rcode + " message=" + errorMsg, ExceptionSeverity.fatal);
        }
    }

    @Override
    public String toString() {
        return "KoreaLoginLogoutAckMessage{" +
                "rcode='" + rcode + '\'' +
                '}';
    }

    @Override
    public String getName() {
        return "login logout";
    }
}
