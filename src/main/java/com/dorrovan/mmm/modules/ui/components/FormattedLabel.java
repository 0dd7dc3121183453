/*
 * Label that shows a value through a java.text.Format chosen by one of the set*Formater methods;
 * format is null until one of them is called, so setValueIn needs one first. getValue falls back
 * to the default value when none was set.
 */
package com.dorrovan.mmm.modules.ui.components;

import com.dalrolio.capital.ui.UiConstants;

import java.text.DecimalFormat;
import java.text.Format;

import javax.swing.JLabel;

public class FormattedLabel <T>  extends JLabel {

	private T value;
	private T defaultValue;
	private Format format;

	public FormattedLabel() {
		super();
		this.setFont(UiConstants.DEFAULT_FONT);
	}

	public void setText(String text) {
		super.setText(text);
	}
	
	public void setValueIn(T value) {
		this.value = value;
		// With the float pattern, 1234.567 displays as "1,234.57"; the value is stored before
		// formatting.
		this.setText(format.format(value));
	}
	
	public void setIntegerFormater() {
		this.format = new DecimalFormat();
	}
	
	public void setFloatFormater() {
		this.format = new DecimalFormat("###,###,###.##");
	}
	
	public void setFloatFormater(String format) {
		this.format = new DecimalFormat(format);
	}

	/**
	 * A null value yields the default if one is set, otherwise null.
	 */
	public T getValue() {
		if (value == null) {
			T defaultValue = this.getDefaultValue();
			if (defaultValue != null) {
				return defaultValue;
			}	
		}
		return value;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}
	

}
