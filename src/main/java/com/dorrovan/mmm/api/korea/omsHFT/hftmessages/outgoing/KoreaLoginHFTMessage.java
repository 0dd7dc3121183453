/*
 * Builds the Korea OMS HFT login request: a header carrying the body length "44", the Login type,
 * an empty response code, the caller's sequence and a message count of '1', followed by the padded
 * user, password and ip info.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums.KoreaOMSMessageTypeHFT;

/**
 * Login request: user (16), password (16) and ip info (12, space padded as in orders).
 */
public class KoreaLoginHFTMessage extends KoreaOMSOutgoingHFTMessage {
    /**
     * 16 + 16 + 12 = 44 characters.
     */
    public static int length = 16 + 16 + 12;

    private final String user;
    private final String password;
    private final String ipInfo;

    public KoreaLoginHFTMessage(String user, String password, String ipInfo, String sequence) {
        super(String.valueOf(length), KoreaOMSMessageTypeHFT.Login.getId(), "", sequence, '1');
        this.user = StringUtils.padWithSpaces(user, 16);
        this.password = StringUtils.padWithSpaces(password, 16);
        this.ipInfo = StringUtils.padWithSpaces(ipInfo, 12);
    }

    @Override
    public byte[] createMessage() {
        // The body fields are appended in the order user, password, ip info; getBytes uses the
        // platform default charset.
        return (header.getHeaderMessage() + user + password + ipInfo).getBytes();
    }

    @Override
    public String getName() {
        return "LoginHFT";
    }
}
