package com.dorrovan.mmm.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GlobalPropertiesTest {

    @Test
    public void readsAFractionalKeepAliveInterval() {
        GlobalProperties properties = GlobalProperties.getInstance();
        properties.setProperty("appGuardianKeepAliveInterval", "2.5");
        try {
            assertEquals(2.5f, properties.getAppGuardianKeepAliveInterval(), 0f);
        } finally {
            properties.setProperty("appGuardianKeepAliveInterval", "5");
        }
    }
}
