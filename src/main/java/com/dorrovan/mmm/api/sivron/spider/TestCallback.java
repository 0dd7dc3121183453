/*
 * Native callback with one ANSI string parameter. It prints a fixed marker to standard output,
 * then the received text prefixed by the description given at construction.
 */
package com.dorrovan.mmm.api.sivron.spider;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;

public class TestCallback extends Callback {

    private final String desc;
    public AnsiString message;

    public TestCallback(final String desc) {
        message = new AnsiString();
        this.desc = desc;
        init(new Parameter[]{message}, null);
    }

    @Override
    public void callback() {
        System.out.println("TestCallback");
        final String strval = message.getValue();
        System.out.println(desc + ":: TestCallback = [" + strval + "] ");
    }

}
