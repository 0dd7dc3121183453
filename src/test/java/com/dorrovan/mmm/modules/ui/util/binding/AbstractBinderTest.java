/*
 * Binds a text field to a small bean's name property through TextFieldBinding, unbinds it, types
 * into the field and checks that the bean keeps its starting value "a".
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.jgoodies.binding.beans.Model;

import javax.swing.JTextField;

import org.jdesktop.beansbinding.Converter;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AbstractBinderTest {

    /**
     * setName fires a change event for "name" with the old and new values, so the bean behaves as
     * a bound property.
     */
    public static class Bean extends Model {
        private String name = "a";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            String old = this.name;
            this.name = name;
            firePropertyChange("name", old, name);
        }
    }

    /**
     * An identity converter, so a changed bean value could only have come through the binding and
     * not from conversion.
     */
    private static final Converter<String, String> SAME = new Converter<String, String>() {
        @Override
        public String convertForward(String value) {
            return value;
        }

        @Override
        public String convertReverse(String value) {
            return value;
        }
    };

    @Test
    public void afterUnbindEditsNoLongerWriteTheModel() {
        Bean bean = new Bean();
        JTextField field = new JTextField();
        TextFieldBinding<String> binding = new TextFieldBinding<String>(field, bean, "name", SAME);
        binding.bind();
        binding.unbind();

        field.setText("b");

        assertEquals("a", bean.getName());
    }
}
