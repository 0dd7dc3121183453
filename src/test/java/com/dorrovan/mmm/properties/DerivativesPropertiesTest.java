/*
 * Sets a from-strike of 100 for all months and 200 for March 2099 on DAX in the shared settings,
 * removes the March entry, and checks that March then reads the all-months value.
 */
package com.dorrovan.mmm.properties;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.properties.DerivativesProperties.DerivativesSettings;

import org.junit.Test;

public class DerivativesPropertiesTest {

    @Test
    public void monthWithItsEntryRemovedUsesTheAllEntry() {
        DerivativesProperties properties = DerivativesProperties.getInstance();
        properties.setFromStrike(TABaseAsset.DAX, DerivativesProperties.ALL, "2099", 100f);
        properties.setFromStrike(TABaseAsset.DAX, Month.MAR.getName(), "2099", 200f);
        // The loop removes every March 2099 entry in the settings list, not only the one set
        // above.
        for (DerivativesSettings settings : properties.getAllSettings()) {
            if (settings.month.equals(Month.MAR.getName()) && settings.year.equals("2099")) {
                properties.removeDerivativesSettings(settings);
            }
        }

        assertEquals(100f, properties.getFromStrike(TABaseAsset.DAX, Month.MAR, "2099"), 0f);
    }
}
