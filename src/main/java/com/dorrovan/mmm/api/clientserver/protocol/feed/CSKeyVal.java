/*
 * Holds one numeric key and its string value from a message body, keeping both the raw token
 * number and its CSToken form.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dorrovan.mmm.api.clientserver.protocol.CSToken;

public class CSKeyVal {
    public final int token;
    public final CSToken safeToken;
    public String value;
    
    public CSKeyVal(int token, String value) {
        this.token = token;
        this.safeToken = CSToken.translate(token);
        this.value = value;
    }

    /**
     * Builds from a known CSToken, taking the number from its id instead of translating it.
     */
    public CSKeyVal(CSToken token, String value) {
        this.token = token.id;
        this.safeToken = token;
        this.value = value;
    }
    
    @Override
    public String toString() {
        return token + "=" + value;
    }
}
