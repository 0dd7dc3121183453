package com.dorrovan.mmm.modules.ui.util;

import com.dorrovan.mmm.modules.ui.components.PlatformTextField;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Tells a value listener the value the field's text now holds, on every edit of the text; text
 * that does not parse is not passed on.
 */
public class FieldValueChangeListenerBinder<T> extends TFDocumentListener {

    private final PlatformTextField<T> textField;
    private final ValueChangeListener<T> listener;

    public FieldValueChangeListenerBinder(PlatformTextField<T> textField, ValueChangeListener<T> listener) {
        this.textField = textField;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void userChangedTF() {
        // The text is parsed on every edit, so listeners see a value before the field commits it.
        JFormattedTextField.AbstractFormatter formatter = textField.getFormatter();
        if (formatter == null) {
            // Without a formatter the field's current value is passed on as it stands.
            listener.valueChanged(textField.getValue());
            return;
        }
        try {
            // The cast is unchecked: a result that is not a T fails only where the listener uses
            // it.
            listener.valueChanged((T) formatter.stringToValue(textField.getText()));
        } catch (ParseException e) {
            // not a value yet
        }
    }
}
