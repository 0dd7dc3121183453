/*
 * Keeps a PlatformTextField and a model property in step: each document edit reads the field's
 * value and pushes it into the model, and values handed to reactToModelChanges are written into
 * the field with setValueIn. Binding and unbinding attach and detach the same listener instance on
 * the field's document.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.binding.AbstractBinder;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Binds a PlatformTextField to a model property through a document listener.
 */
public class PlatformTextFieldBinding<T> extends AbstractBinder<PlatformTextField, T> {

    private final DocumentListener listener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            notifyChange();
        }

        public void removeUpdate(DocumentEvent e) {
            notifyChange();
        }

        public void changedUpdate(DocumentEvent e) {
            notifyChange();
        }

        private void notifyChange() {
            T value = (T) getComponent().getValue();
            // When getValue returns null nothing is written, so the model keeps its previous
            // value.
            if (value != null) {
                setValueInModel(value);
            }
        }
    };

    public PlatformTextFieldBinding(PlatformTextField<T> textField, Model model, String propertyName) {
        super(textField, model, propertyName);
    }

    /**
     * Left empty: this binder performs no validation.
     */
    protected void validate() {
    }

    protected void bindModelToComponent() {
        getComponent().getDocument().addDocumentListener(listener);
    }

    protected void unbindModelFromComponent() {
        getComponent().getDocument().removeDocumentListener(listener);
    }

    protected void reactToModelChanges(T newValue) {
        getComponent().setValueIn(newValue);
    }

}
