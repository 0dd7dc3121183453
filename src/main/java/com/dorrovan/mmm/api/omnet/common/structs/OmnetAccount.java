/*
 * Describes a fixed-size native record of three character fields plus a padding field, passed
 * through JNIWrapper; the field order given to init fixes its memory layout, and clone and
 * toString build on that layout.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetAccount extends Structure {
    public AnsiString countryId = new AnsiString(2);
    public AnsiString exCustomer = new AnsiString(5);
    public AnsiString accountId = new AnsiString(10);
    public AnsiString filler = new AnsiString(3);

    public OmnetAccount() {
        // The order of this array is the native layout, with widths of 2, 5, 10 and 3 characters,
        // so reordering or resizing any entry shifts every field after it.
        init(new Parameter[]{
                countryId,
                exCustomer,
                accountId,
                filler,
        });
    }

    public Object clone() {
        final OmnetAccount account = new OmnetAccount();
        account.initFrom(this);
        return account;
    }

    public String toString() {
        return "OmnetAccount{" +
                "countryId=" + countryId +
                ", exCustomer=" + exCustomer +
                ", accountId=" + accountId +
                '}';
    }
}
