/*
 * Configures the text fields and spinners declared on a UI object from annotations on their
 * fields. IntegerField and FloatField choose a formatter for PlatformTextField fields, and
 * SpinnerModel replaces a spinner's model with a numeric range. It reads the current field values,
 * so it has to run after those fields hold their components.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.util.ReflectionUtil;
import com.google.inject.Singleton;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.components.annotations.FloatField;
import com.dorrovan.mmm.modules.ui.components.annotations.IntegerField;
import com.dorrovan.mmm.modules.ui.components.annotations.SpinnerModel;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

@Singleton
public class FormattersInitializer {

    public void initializeFormatters(Object ui) {
        for (Field field : ui.getClass().getDeclaredFields()) {
            // Every declared field is made accessible, not only the fields that match.
            field.setAccessible(true);
            if (PlatformTextField.class.isAssignableFrom(field.getType())) {
                PlatformTextField<?> textField = (PlatformTextField<?>) ReflectionUtil.getFieldValue(ui, field);
                if (field.isAnnotationPresent(IntegerField.class)) {
                    textField.setIntegerFormatter();
                }
                // When both annotations are present, the float formatter is applied after the
                // integer one.
                if (field.isAnnotationPresent(FloatField.class)) {
                    String pattern = field.getAnnotation(FloatField.class).value();
                    textField.setFloatFormatter(new DecimalFormat(pattern));
                }
            }
            if (JSpinner.class.isAssignableFrom(field.getType()) && field.isAnnotationPresent(SpinnerModel.class)) {
                SpinnerModel annotation = field.getAnnotation(SpinnerModel.class);
                JSpinner spinner = (JSpinner) ReflectionUtil.getFieldValue(ui, field);
                // Starts at 0.0, and SpinnerNumberModel throws IllegalArgumentException unless min
                // ≤ 0 ≤ max. For example, min 1 with max 10 would throw.
                spinner.setModel(new SpinnerNumberModel(0d, annotation.min(), annotation.max(), annotation.stepSize()));
            }
        }
    }
}
