/*
 * Calls setProperty on a ClientManualPropertyBinder with a null fifth argument and expects false,
 * so a request that cannot be built comes back as a failed change instead of an exception.
 */
package com.dorrovan.mmm.utils.clientserver.client;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ClientDispatcherTest {

    public static class Bean {
        private String value = "old";
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    @Test
    public void aPropertyChangeRequestThatCannotBeSentIsReportedAsAFailedChange() {
        // no value class: the request to the server cannot be built
        assertFalse(new ClientManualPropertyBinder().setProperty(new Bean(), "value", "new", "old", null, "category"));
    }
}
