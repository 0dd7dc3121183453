/*
 * The tests check the PlatformEnvironment singleton's dispatch: messages go to a registered
 * MessageListener by severity, and prepareToRecover calls the module manager's methods in a set
 * order, depending on the delete-open-orders flag. Each listener records its calls as text in
 * received, and the list's string form is compared as a whole, so both the order and the count of
 * calls are checked.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.MessageListener;
import com.dorrovan.mmm.orders.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlatformEnvironmentTest {

    /**
     * JUnit makes a new instance for each test method, so each test's listeners write to that
     * test's own list, even though their registrations on the singleton outlive the test.
     */
    private final List<String> received = new ArrayList<String>();

    @Test
    public void messagesReachTheRegisteredListenerBySeverity() {
        PlatformEnvironment.getInstance().registerMessageListener(new MessageListener() {
            public void appendFatalErrorMessage(String msg) { received.add("fatal:" + msg); }
            public void appendRecoverableErrorMessage(String msg) { received.add("recoverable:" + msg); }
            public void appendWarningMessage(String msg) { received.add("warning:" + msg); }
            public void appendInformationMessage(String msg) { received.add("info:" + msg); }
            public void clear() { received.add("clear"); }
        });
        PlatformEnvironment.getInstance().dispatchFatalMessage("a");
        PlatformEnvironment.getInstance().dispatchRecoverableMessage("b");
        PlatformEnvironment.getInstance().dispatchWarningMessage("c");
        PlatformEnvironment.getInstance().dispatchInformationMessage("d");
        PlatformEnvironment.getInstance().clear();
        // clear reaches the listener too, after the four severities, each in the order it was
        // dispatched.
        assertEquals("[fatal:a, recoverable:b, warning:c, info:d, clear]", received.toString());
    }

    @Test
    public void recoverDeletesOpenOrdersOnlyWhenSetTo() {
        PlatformEnvironment.getInstance().addDeleteAllOpenOrdersOnRecoverListener(new ValueChangeListener<Boolean>() {
            public void valueChanged(Boolean delete) { received.add("delete=" + delete); }
        });
        PlatformEnvironment.getInstance().registerModuleManager(new PlatformEnvironmentListener() {
            public List<Order> deleteAllOpenOrders() { received.add("deleteAllOpenOrders"); return Collections.emptyList(); }
            public void closeAllModules(String errorMsg, boolean isShutdownApp) { received.add("closeAllModules"); }
            public void disconnectAllConnections() { received.add("disconnect"); }
            public void recover() { received.add("recover"); }
            public void cleanUp() { received.add("cleanUp"); }
        });
        PlatformEnvironment.getInstance().setDeleteAllOpenOrdersOnRecover(false);
        PlatformEnvironment.getInstance().prepareToRecover("error 1");
        PlatformEnvironment.getInstance().setDeleteAllOpenOrdersOnRecover(true);
        PlatformEnvironment.getInstance().prepareToRecover("error 2");
        // Every flag change reaches the listener with its new value. deleteAllOpenOrders runs only
        // in the recovery made while the flag is true, and it runs before recover.
        // closeAllModules, disconnect and cleanUp must not appear in either recovery.
        assertEquals("[delete=false, recover, delete=true, deleteAllOpenOrders, recover]", received.toString());
    }
}
