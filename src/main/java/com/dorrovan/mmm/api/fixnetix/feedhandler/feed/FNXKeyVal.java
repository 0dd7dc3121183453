/*
 * Holds one key/value pair of an FNX message: the raw numeric token, its FNXToken form and a
 * mutable value.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXToken;

public class FNXKeyVal {
    public final int token;
    public final FNXToken safeToken;
    public String value;

    public FNXKeyVal(int token, String value){
        this.token = token;
        // The token is translated once here, so readers can compare tokens by identity, as the
        // login reply handler does.
        this.safeToken = FNXToken.translate(token);
        this.value = value;
    }

    @Override
    public String toString(){
        return token +"="+value;
    }
}
