/*
 * Round-trips 1234 through the integer formatter of a PlatformTextField: the text it displays,
 * which may include a grouping separator, must parse back to the same Integer.
 */
package com.dorrovan.mmm.modules.ui.components;

import javax.swing.JFormattedTextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlatformTextFieldTest {

    @Test
    public void groupedIntegerAsDisplayedIsCommittedAsItsValue() throws Exception {
        PlatformTextField<Integer> field = new PlatformTextField<Integer>();
        field.setIntegerFormatter();
        JFormattedTextField.AbstractFormatter formatter = field.getFormatter();
        String shown = formatter.valueToString(1234);

        assertEquals(Integer.valueOf(1234), formatter.stringToValue(shown));
    }
}
