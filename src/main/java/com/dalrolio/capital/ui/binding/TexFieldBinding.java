/*
 * Provides two-way sync between a JTextField's text and a Model property, with a Converter mapping
 * property values to strings and back. Every document edit converts the whole text with
 * convertReverse and writes it through the property's reflected setter. Every property change
 * event reads the getter and puts convertForward's string into the field. The updatingFromText
 * flag ties the two listeners together so that an edit typed by the user is not echoed back into
 * the field. The name argument doubles as the watched property name.
 */
package com.dalrolio.capital.ui.binding;

import com.dalrolio.capital.util.ReflectionUtil;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.Property;

public class TexFieldBinding<T> extends Binding<Model, T, JTextField, Object> {

    private final PropertyDescriptor propertyDescriptor;
    private final DocumentListener documentListener;
    private final PropertyChangeListener modelListener;
    private boolean updatingFromText;

    public TexFieldBinding(Model sourceObject, Property<Model, T> sourceProperty,
                           final JTextField targetObject, Property<JTextField, Object> targetProperty, String propertyName, final Converter<T, String> converter) {
        super(sourceObject, sourceProperty, targetObject, targetProperty, propertyName);

        propertyDescriptor = ReflectionUtil.getPropertyDescriptor(sourceObject, propertyName);

        documentListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Inserts and removals are handled like attribute changes: the full current text
                // is reconverted and written, so each keystroke updates the model.
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                T value = converter.convertReverse(targetObject.getText());
                // Set only after conversion succeeds and cleared in finally, so a throwing setter
                // cannot leave the model listener muted. It also keeps setText from running inside
                // the document's own notification, which Swing documents reject.
                updatingFromText = true;
                try {
                    ReflectionUtil.invokeMethod(propertyDescriptor.getWriteMethod(), sourceObject, value);
                } finally {
                    updatingFromText = false;
                }
            }
        };

        modelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (updatingFromText) {
                    return;
                }
                T value = (T) ReflectionUtil.invokeMethod(propertyDescriptor.getReadMethod(), sourceObject);
                targetObject.setText(converter.convertForward(value));
            }
        };
    }

    protected void bindImpl() {

        getTargetObject().getDocument().addDocumentListener(documentListener);

        getSourceObject().addPropertyChangeListener(
                getName(), modelListener);
    }

    protected void unbindImpl() {

        getTargetObject().getDocument().removeDocumentListener(documentListener);

        getSourceObject().removePropertyChangeListener(getName(), modelListener);
    }
}
