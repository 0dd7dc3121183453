/*
 * Wraps one fixed-width 80-character text field as a JNIWrapper structure, used as the element
 * layout of the general message's item array.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetGeneralMessageItem extends Structure {

    /**
     * text is built at its declaration, which runs before the initializer block, so init receives
     * a field that already exists.
     */
    public AnsiString text = new AnsiString(80);

    {
        init(new Parameter[]{
                text
        });
    }

    public Object clone() {
        OmnetGeneralMessageItem clone = new OmnetGeneralMessageItem();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetGeneralMessageItem{" +
                "text=" + text +
                '}';
    }
}
