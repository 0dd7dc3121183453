/*
 * Builds the Korea OMS login request as a G001 message holding one 52-character record, the
 * fixed-width body appended to the header text.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;

/**
 * Login request: user (16), password (16), account (12, zero padded as in orders) and account
 * password (8), answered by a G002 acknowledgement.
 */
public class KoreaLoginMessage extends KoreaOMSOutgoingMessage {
    /**
     * 16 + 16 + 12 + 8 = 52, handed to the base as the data size with a data count of 1.
     */
    public static int length = 16 + 16 + 12 + 8;

    private final String body;

    public KoreaLoginMessage(String messageId, String user, String password, String account, String accountPassword, String uid, long seq, char clientChar) {
        super(KoreaOMSMessageKind.G001, length, 1, messageId, uid, seq, clientChar);
        // The four widths must add up to length; a value that does not come out at its width makes
        // the body disagree with the size in the header.
        body = StringUtils.padWithSpaces(user, 16) + StringUtils.padWithSpaces(password, 16)
                + StringUtils.padWithZeros(account, 12) + StringUtils.padWithSpaces(accountPassword, 8);
    }

    public byte[] createMessage() {
        // getBytes uses the platform default charset.
        return (header.getHeaderMessage() + body).getBytes();
    }

    public String getName() {
        return "login";
    }
}
