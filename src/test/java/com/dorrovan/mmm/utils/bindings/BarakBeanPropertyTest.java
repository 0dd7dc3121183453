/*
 * Checks that a BarakBeanProperty for CheckListItemModel's "text" reads and writes the bean and
 * passes the bean's own change events to a listener registered for that one item.
 */
package com.dorrovan.mmm.utils.bindings;

import com.dorrovan.mmm.modules.ui.cheklist.module.CheckListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class BarakBeanPropertyTest {

    @Test
    public void readsWritesAndForwardsTheBeanChanges() {
        final BarakBeanProperty<String, CheckListItemModel> text =
                BarakBeanProperty.property(CheckListItemModel.class, "text", String.class);
        CheckListItemModel item = new CheckListItemModel(false, "first");
        final List<Object> newValues = new ArrayList<Object>();
        // The listener records each new value and checks that the event names this same property
        // object as its source.
        text.addPropertyStateListener(item, new PropertyStateListener() {
            public void propertyStateChanged(PropertyStateEvent pse) {
                assertSame(text, pse.getSourceProperty());
                newValues.add(pse.getNewValue());
            }
        });
        assertEquals("first", text.getValue(item));
        item.setText("second");
        text.setValue(item, "third");
        assertEquals("third", item.getText());
        // Both changes, the direct setter call and the write through the property, reach the
        // listener, in that order and once each.
        assertEquals("[second, third]", newValues.toString());
    }
}
