/*
 * Loads the native library win1 through JNIWrapper from a fixed directory, looks up functions in
 * it and registers a Java callback with it. The callback prints the int and the string the native
 * side passes whenever it calls back.
 */
package com.dorrovan.mmm.test;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Callback;
import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

public class CallBackTest {

    private Function registerCallBack;
    private Function initWindow;
    private Function getWindowId;
    private Library win1;
    /**
     * Kept in a field so that the callback object stays reachable for as long as this object does.
     */
    private AgentCallBack agentCallBack;

    public CallBackTest() {

        DefaultLibraryLoader.getInstance().addPath(
                "C:\\workspace\\platform\\java\\out\\production\\platform\\");

        win1 = new Library("win1");
        registerCallBack = win1.getFunction("registerCallBack");
        initWindow = win1.getFunction("initWindow");
        getWindowId = win1.getFunction("getWindowId");

        Int gdevice = new Int();

        agentCallBack = new AgentCallBack();
        // A void pointer serves as the slot for registerCallBack's return value.
        registerCallBack.invoke(new Pointer.Void(), agentCallBack);

    }

    private class AgentCallBack extends Callback {
        public Int intValue;
        public AnsiString stringValue;

        public AgentCallBack() {
            Parameter parameter = new Pointer.Void();
            this.intValue = new Int();
            this.stringValue = new AnsiString(400);
            // Declares the callback's two arguments, an Int and then an AnsiString of size 400,
            // with a void return.
            init(new Parameter[] { intValue, stringValue }, parameter);
        }

        public void callback() {
            System.out.println("a = " + intValue.getValue());
            System.out.println("b = " + stringValue.getValue());
        }
    }

    public static void main(String[] args) {

        new CallBackTest();

    }
}
