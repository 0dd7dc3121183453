/*
 * Binds a JTextField to a property of type T through a two-way converter. convertForward renders
 * the model value as text, and convertReverse turns the field text back into a value on every
 * document edit.
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.jgoodies.binding.beans.Model;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.beansbinding.Converter;

public class TextFieldBinding<T> extends AbstractBinder<JTextField, T>
{

    private final DocumentListener listener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            update();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            update();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            update();
        }

        // Runs on every edit, so typing 12 writes the converted value of 1 and then of 12; the
        // converter receives partial text.
        private void update()
        {
            setValueInModel(converter.convertReverse(getComponent().getText()));
        }
    };

    private final Converter<T, String> converter;

    public TextFieldBinding(JTextField component, Model model, String propertyName, Converter<T, String> converter)
    {
        super(component, model, propertyName);
        this.converter = converter;
    }

    @Override
    protected void validate()
    {
    }

    @Override
    protected void bindModelToComponent()
    {
        getComponent().getDocument().addDocumentListener(listener);
    }

    @Override
    protected void unbindModelFromComponent()
    {
        getComponent().getDocument().removeDocumentListener(listener);
    }

    @Override
    protected void reactToModelChanges(T newValue)
    {
        // setText replaces the content as a remove followed by an insert. Without the detach in
        // the base class, the empty intermediate text would be converted and written back to the
        // model.
        getComponent().setText(converter.convertForward(newValue));
    }

}
