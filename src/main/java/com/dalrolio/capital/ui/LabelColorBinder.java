/*
 * Sets a label's foreground from a ColorResolver applied to a model property. It does this once at
 * bind time by reading the getter through reflection, then on each change event with the event's
 * new value.
 */
package com.dalrolio.capital.ui;

import com.dalrolio.capital.util.ReflectionUtil;
import com.jgoodies.binding.beans.Model;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.JLabel;

public class LabelColorBinder {
	public interface ColorResolver<T> {
		Color resolveColor(T value);
	}
	public static <T> void bind(final JLabel label, Model model, final String propertyName, final ColorResolver<T> colorResolver) {

		model.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Unchecked cast: the resolver receives the event's new value as T, null included
				// if the event carries none.
				label.setForeground(colorResolver.resolveColor((T) evt.getNewValue()));
			}
		});

		// Any failure in the initial read or resolve is swallowed, leaving the foreground
		// unchanged until the first change event.
		try {
			PropertyDescriptor propertyDescriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
			Method readMethod = propertyDescriptor.getReadMethod();
			T value = (T) ReflectionUtil.invokeMethod(readMethod, model);
			label.setForeground(colorResolver.resolveColor(value));
		} catch (Exception ignore) {
		}
	}
}
