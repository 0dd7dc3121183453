/*
 * Static helpers that wire Swing components either to listeners or to a property of a JGoodies
 * Model. Each bind creates the matching binding object and calls bind on it at once. Only the
 * PlatformTextField binding is returned, so it is the only one a caller can later pass to unbind;
 * the other bindings stay attached.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.binding.CheckBoxBinding;
import com.dorrovan.mmm.modules.ui.util.binding.ComboBoxBinding;
import com.dorrovan.mmm.modules.ui.util.binding.SpinnerBinding;
import com.dorrovan.mmm.modules.ui.util.binding.TextFieldBinding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.Converter;
import org.jetbrains.annotations.NotNull;

/**
 * API for basic binding of UI components.
 */
public abstract class FieldBinder {
    
	/**
	 * Attaches to the text document rather than to actions, so each document change reaches the
	 * listener through FieldValueChangeListenerBinder.
	 */
	public static <T> void registerValueListener(@NotNull PlatformTextField<T> textField, @NotNull ValueChangeListener<T> listener) {
        textField.getDocument().addDocumentListener(
                new FieldValueChangeListenerBinder<T>(textField, listener)
                );
    }
	
	/**
	 * Fires on check box actions and passes the selection state after the action.
	 */
	public static void registerSelectionListener(final JCheckBox checkBox, final SelectionListener listener) {
		checkBox.addActionListener(
				new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.valueChanged(checkBox.isSelected());
			}
		});
	}

    public static void bind(JTextField textField, Model model, String propertyName, Converter converter) {
         new TextFieldBinding<>(textField, model, propertyName, converter).bind();
    }

    public static void bind(JSpinner spinner, Model model, String propertyName) {
        // The binding is typed as Double, which matches the double-valued SpinnerNumberModel that
        // FormattersInitializer installs.
        new SpinnerBinding<Double>(spinner, model, propertyName).bind();
    }
    
    public static void bind(JCheckBox checkBox, Model model, String propertyName) {
        new CheckBoxBinding(checkBox, model, propertyName).bind();
    }
    
    public static void bind(JComboBox comboBox, Model model, String propertyName) {
        new ComboBoxBinding<>(comboBox, model, propertyName).bind();
    }

    /**
     * The caller keeps the returned binding if it needs to detach it later.
     */
    public static PlatformTextFieldBinding bind(PlatformTextField textField, Model model, String propertyName) {
        PlatformTextFieldBinding platformTextFieldBinding = new PlatformTextFieldBinding<>(textField, model, propertyName);
        platformTextFieldBinding.bind();
        return platformTextFieldBinding;
    }

    /**
     * Detaches a binding returned by the PlatformTextField bind.
     */
    public static void unbind(PlatformTextFieldBinding binding) {
        binding.unbind();
    }
}
