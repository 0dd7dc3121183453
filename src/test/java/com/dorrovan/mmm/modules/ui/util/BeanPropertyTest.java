/*
 * Wraps the text property of a small bean in a BeanProperty and checks that setValue stores the
 * value by calling setText.
 */
package com.dorrovan.mmm.modules.ui.util;

import java.beans.PropertyDescriptor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BeanPropertyTest {

    /**
     * Public and static so that PropertyDescriptor can find its accessors and BeanProperty can
     * invoke them reflectively.
     */
    public static class Bean {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    @Test
    public void setValueWritesTheValueThroughTheSetter() throws Exception {
        Bean bean = new Bean();
        BeanProperty property = new BeanProperty(new PropertyDescriptor("text", Bean.class), true);

        property.setValue(bean, "edited");

        assertEquals("edited", bean.getText());
    }
}
