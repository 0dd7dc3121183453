/*
 * Formatted text field whose parsing and display are set by one of the set*Formatter methods, each
 * installing a fresh formatter through a DefaultFormatterFactory and replacing the previous one.
 * The number formatters show null as no text and return parsed values cast unchecked to T, so the
 * value's real class comes from the chosen method, not from T. getValue falls back to a default
 * value when the field is empty, and gaining focus selects the whole text so typing replaces it.
 */
package com.dorrovan.mmm.modules.ui.components;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class PlatformTextField <T>  extends JFormattedTextField {

	/**
	 * Returned by getValue while the field's value is null.
	 */
	private T defaultValue;

	public PlatformTextField() {
		super();
		this.setMargin(new Insets(2, 2, 2, 2));
	}

	/**
	 * Returns this so setup calls can be chained.
	 */
	public PlatformTextField setIntegerFormatter() {
		NumberFormat floatFormat = new DecimalFormat();
		NumberFormatter floatFormatter = new NumberFormatter(floatFormat) {
			@Override
			public String valueToString(Object o) {
				// Format.format throws on null, so a null value becomes null text instead.
				if (o != null) {
					return getFormat().format(o);
				}
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public T stringToValue(String s) {
				// Input is parsed with the display format, so grouped text such as "1,234" is
				// accepted; unparseable text becomes null.
				Integer result = null;
				if (s != null) {
					try {
						// Parsing stops at the first character it cannot read and intValue
						// truncates, so "12abc" gives 12 and "12.7" gives 12.
						result = ((NumberFormat) getFormat()).parse(s).intValue();
					} catch (ParseException e) {
					}
				}
				// The result is an Integer whatever T is declared as.
				return (T) result;
			}
		};
		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
				floatFormatter);
		this.setFormatterFactory(formatterFactory);
		return this;
	}

	/**
	 * Returns nothing, unlike the other setters, so it cannot be chained.
	 */
	public void setLongFormatter() {
		NumberFormat floatFormat = new DecimalFormat();
		NumberFormatter floatFormatter = new NumberFormatter(floatFormat) {
			@Override
			public String valueToString(Object o) {
				if (o != null) {
					return getFormat().format(o);
				}
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public T stringToValue(String s) {
				Long result = null;
				if (s != null) {
					try {
						// Long.parseLong takes only plain digits: "1234" gives 1234L, while
						// "1,234" or "12.5" gives null.
						result = Long.parseLong(s);
					} catch (NumberFormatException e) {
					}
				}
				return (T) result;
			}
		};
		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
				floatFormatter);
		this.setFormatterFactory(formatterFactory);
	}

	public PlatformTextField setFloatFormatter() {
		// Shows at most two decimals with thousands grouping.
		NumberFormat floatFormat = new DecimalFormat("###,###,###.##");
		return setFloatFormatter(floatFormat);
	}

	/**
	 * Builds one optional digit per place after the dot: 3 gives "###,###,###.###"; 0 or less
	 * drops the fraction, so 2.6 shows "3".
	 */
	public PlatformTextField setFloatFormatter(int afterDot) {
		String s = "";
		for (int i = 0; i < afterDot; i++) {
			s += "#";
		}
		NumberFormat floatFormat = null;
		if (afterDot > 0) {
			floatFormat = new DecimalFormat("###,###,###." + s);
		} else {
			floatFormat = new DecimalFormat("###,###,###");
		}
		return setFloatFormatter(floatFormat);
	}

	/**
	 * Returns this with its type argument, unlike the other setters, which return the raw type.
	 */
	public PlatformTextField<T> setFloatFormatter(NumberFormat floatFormat) {
		NumberFormatter floatFormatter = new NumberFormatter(floatFormat) {
			@Override
			public String valueToString(Object o) {
				if (o != null) {
					return getFormat().format(o);
				}
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public T stringToValue(String s) {
				// Parsing uses the display format, so grouped text is accepted; unparseable
				// text gives null.
				Float result = null;
				if (s != null) {
					try {
						// floatValue narrows the parsed number, so "1,234.5" gives 1234.5f.
						result = ((NumberFormat) getFormat()).parse(s).floatValue();
					} catch (ParseException e) {
					}
				}
				return (T) result;
			}
		};
		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
				floatFormatter);
		setFormatterFactory(formatterFactory);
		return this;
	}

	/**
	 * Builds the pattern the same way as the float version.
	 */
	public PlatformTextField setDoubleFormatter(int afterDot) {
		String s = "";
		for (int i = 0; i < afterDot; i++) {
			s += "#";
		}
		NumberFormat doubleFormat = null;
		if (afterDot > 0) {
			doubleFormat = new DecimalFormat("###,###,###." + s);
		} else {
			doubleFormat = new DecimalFormat("###,###,###");
		}
		return setDoubleFormatter(doubleFormat);
	}

	public PlatformTextField<T> setDoubleFormatter(NumberFormat doubleFormat) {
		NumberFormatter doubleFormatter = new NumberFormatter(doubleFormat) {
			@Override
			public String valueToString(Object o) {
				if (o != null) {
					return getFormat().format(o);
				}
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public T stringToValue(String s) {
				Double result = null;
				if (s != null) {
					try {
						// Double.parseDouble does not accept grouping, so "1234.5" gives 1234.5
						// but "1,234.5" gives null.
						result = Double.parseDouble(s);
					} catch (NumberFormatException e) {
					}
				}
				return (T) result;
			}
		};
		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
				doubleFormatter);
		setFormatterFactory(formatterFactory);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		// An empty field yields the default when one is set; otherwise the stored value, possibly
		// null.
		T value = (T) super.getValue();
		if (value == null) {
			T defaultValue = this.getDefaultValue();
			if (defaultValue != null) {
				return defaultValue;
			}	
		}
		return (T) super.getValue();
	}

	@Deprecated
	public void setValue(Object value) {
		super.setValue(value);
	}

	public void setValueIn(T value) {
		super.setValue(value);
	}

	public void setDateFormatter() {
		// Day/month/two-digit-year display; parsing is left to DateFormatter's own stringToValue.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
		DateFormatter dateFormatter = new DateFormatter(dateFormat) {

			public String valueToString(Object o) {
				if (o != null) {
					return getFormat().format(o);
				}
				return null;
			}

		};

		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
				dateFormatter);
		this.setFormatterFactory(formatterFactory);

	}

	public void setStringFormatter() {

		// Plain DefaultFormatter with no number or date pattern.
		DefaultFormatter defaultFormatter = new DefaultFormatter();

		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
				defaultFormatter);
		this.setFormatterFactory(formatterFactory);

	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	protected void processFocusEvent(FocusEvent e) {
		// super may reinstall the formatter and reset the text on focus, so selecting afterwards
		// covers the final text.
		super.processFocusEvent(e);
		if (e.getID() ==  FocusEvent.FOCUS_GAINED) {
			this.selectAll();
		}
	}
}
