/*
 * Wires Swing components to jgoodies Model beans. Labels, text fields and spinners go through
 * Beans Binding auto-bindings, tables through JTableBinding columns, combo boxes through a plain
 * item listener, and check boxes through CheckBoxBinding. Overloads without a Converter find the
 * property's getter by reflection, take DisplayHelper's display converter for it, and delegate to
 * the converter overload. Each Beans Binding is bound before it is returned.
 */
package com.dalrolio.capital.ui;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.ui.binding.CheckBoxBinding;
import com.dalrolio.capital.ui.binding.SpinnerBinding;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.display.DisplayHelper;
import com.jgoodies.binding.beans.Model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import static org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ;
import static org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE;

public class BindingUtil {
	/**
	 * One-way (READ) binding from the model property to the label text; a null converter leaves
	 * the binding's default conversion in place.
	 */
	public static Binding bind(JLabel label, final Model model, final String propertyName, Converter converter) {
		final BeanProperty<Model, Object> beanProperty = createProperty(propertyName);
		final BeanProperty<JLabel, Object> componentBeanProperty = createProperty(JLabel.class, "text");

		final AutoBinding<Model, Object, JLabel, Object> binding = Bindings.createAutoBinding(READ, model, beanProperty, label, componentBeanProperty);
		if (converter != null) {
			binding.setConverter(converter);
		}
		// Nulls on either side map to null rather than a placeholder, and an unreadable source
		// property also yields null text.
		binding.setTargetNullValue(null);
		binding.setSourceNullValue(null);
		binding.setSourceUnreadableValue(null);
		binding.bind();

		// Refreshes the label from the model property through the binding on every change;
		// any failure is rethrown as a PlatformException naming the property and model type.
		model.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					binding.refresh();
				} catch (Exception e) {
					throw new PlatformException("Can't propagate change to property '" + propertyName + "' in model of type " + model.getClass(), e);
				}
			}
		});

		return binding;
	}

	/**
	 * Whatever DisplayHelper returns for the getter, null included, is passed on, and the delegate
	 * only sets a converter when it is non-null.
	 */
	public static Binding bind(JLabel label, Model model, final String propertyName) {
		PropertyDescriptor descriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
		Converter converter = DisplayHelper.getDisplayConverter(descriptor.getReadMethod());
		return bind(label, model, propertyName, converter);
	}

	public static Binding bind(JTextField textField, Model model, String propertyName) {
		PropertyDescriptor descriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
		Converter converter = DisplayHelper.getDisplayConverter(descriptor.getReadMethod());
		return bind(textField, model, propertyName, converter);
	}

	/**
	 * READ_WRITE, so edits in the field are written back through the model's setter and model
	 * changes update the field.
	 */
	public static Binding bind(JTextField textField, Model model, String propertyName, Converter converter) {
		AutoBinding<Model, Object, JTextField, Object> binding = Bindings.createAutoBinding(READ_WRITE,	model, createProperty(propertyName), textField, createProperty(JTextField.class, "text"));
		if (converter != null) {
			binding.setConverter(converter);
		}
		binding.setTargetNullValue(null);
		binding.setSourceNullValue(null);
		binding.setSourceUnreadableValue(null);
		binding.bind();
		return binding;
	}


	/**
	 * Items are added and the current value selected before bind attaches the item listener, so
	 * the SELECTED events fired while filling the combo do not write into the model.
	 */
	public static void bind(JComboBox combo, final Model model, final String propertyName, Collection<?> items) {
		for (Object item : items) {
			combo.addItem(item);
		}
		final PropertyDescriptor propertyDescriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
		combo.setSelectedItem(ReflectionUtil.invokeMethod(propertyDescriptor.getReadMethod(), model));
		bind(combo, model, propertyName);
	}

	/**
	 * Only the combo-to-model direction is wired, so later model changes do not move the
	 * selection. Writing only on SELECTED ignores the DESELECTED event for the previous item, so
	 * each pick makes one setter call.
	 */
	public static void bind(final JComboBox combo, final Model model, final String propertyName) {
		final PropertyDescriptor propertyDescriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);

		// notify model of combo changes
		combo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					ReflectionUtil.invokeMethod(propertyDescriptor.getWriteMethod(), model, combo.getSelectedItem());
				}
			}
		});
	}

	public static Binding bind(final JSpinner spinner, final Model model, final String propertyName, Converter converter) {
		Binding binding = new SpinnerBinding(model, createProperty(propertyName), spinner, createProperty(JSpinner.class, "value"), "value");
		if (converter != null) {
			binding.setConverter(converter);
		}
		binding.setTargetNullValue(null);
		binding.setSourceNullValue(null);
		binding.setSourceUnreadableValue(null);
		binding.bind();
		return binding;
	}

	public static Binding bind(final JSpinner spinner, Model model, final String propertyName) {
		PropertyDescriptor descriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
		Converter converter = DisplayHelper.getDisplayConverter(descriptor.getReadMethod());
		return bind(spinner, model, propertyName, converter);
	}

	/**
	 * componentType is never read; it only fixes the generic type T of the returned property.
	 */
	private static <T> BeanProperty<T,Object> createProperty(Class<T> componentType, final String property) {
		return BeanProperty.create(property);
	}

	private static BeanProperty<Model,Object> createProperty(final String propertyName) {
		return BeanProperty.create(propertyName);
	}

	/**
	 * Binds the collection at property path ognl to table rows, with one column per field that
	 * DisplayHelper marks as displayed and not hidden.
	 */
	public static JTableBinding bind(JTable table, Model model, String ognl, Class<? extends Model> modelType) {
		JTableBinding<Model, Model, JTable> tableBinding = SwingBindings.createJTableBinding(READ_WRITE, model, BeanProperty.create(ognl), table);

		// Collects modelType and then each superclass while it is still a BarakModel subtype. For
		// C extends B extends BarakModel this gives [C, B, BarakModel].
		List<Class<? extends Model>> types = new ArrayList<>();
		while (modelType != null) {
			types.add(modelType);
			Class<?> aClass = modelType.getSuperclass();
			if (aClass != null && BarakModel.class.isAssignableFrom(aClass)) {
				modelType = (Class<? extends Model>) modelType.getSuperclass();
			} else {
				modelType = null;
			}
		}
		// Walks the list from its end so base-class fields become the leftmost columns, e.g.
		// BarakModel, then B, then C. Within one class the order is whatever getDeclaredFields
		// returns.
		for(int i=types.size()-1; i>=0; i--) {
			modelType = types.get(i);
			Field[] fields = modelType.getDeclaredFields();
			for (Field field : fields) {
				if (DisplayHelper.isDisplayPresent(field) && !DisplayHelper.isDisplayHidden(field)) {
					String name = DisplayHelper.getDisplayName(field);
					String fieldName = field.getName();
					Class<?> fieldType = field.getType();
					boolean editable = DisplayHelper.isDisplayEditable(field);
					Converter converter = DisplayHelper.getDisplayConverter(field);

					BeanProperty property = BeanProperty.create(fieldName);
					JTableBinding.ColumnBinding columnBinding = tableBinding.addColumnBinding(property);
					// The column class is the field's declared type, so the table picks renderers
					// and editors from it.
					columnBinding.setColumnName(name).setColumnClass(fieldType);
					columnBinding.setEditable(editable);
					if (converter != null) {
						columnBinding.setConverter(converter);
					}
				}
			}
		}
		tableBinding.setSourceNullValue(null);
		tableBinding.bind();
		return tableBinding;
	}

	/**
	 * header.length sets the column count, so fields and classes need at least as many entries or
	 * an ArrayIndexOutOfBoundsException is thrown. Every column is editable and none gets a
	 * converter.
	 */
	public static JTableBinding bind(JTable table, Model model, String ognl, String[] fields, String[] header, Class[] classes) {
		JTableBinding<Model, Model, JTable> tableBinding = SwingBindings.createJTableBinding(READ_WRITE, model, BeanProperty.create(ognl), table);
		for (int a=0; a<header.length; a++) {
			BeanProperty property = BeanProperty.create(fields[a]);
			JTableBinding.ColumnBinding columnBinding = tableBinding.addColumnBinding(property);
			columnBinding.setColumnName(header[a]).setColumnClass(classes[a]);
			columnBinding.setEditable(true);
		}
		tableBinding.setSourceNullValue(null);
		tableBinding.bind();
		return tableBinding;
	}

	public static CheckBoxBinding bind(final JCheckBox checkBox, final Model model, final String propertyName) {
		CheckBoxBinding binding =	new CheckBoxBinding(model, BeanProperty.create(propertyName), checkBox,	BeanProperty.create("selectedValue"), propertyName);
		binding.setSourceUnreadableValue(null);
		binding.bind();

		// The selection is set straight from the getter after binding. The result is unboxed to
		// boolean, so a null property value throws NullPointerException.
		PropertyDescriptor propertyDescriptor = ReflectionUtil.getPropertyDescriptor(model, propertyName);
		checkBox.setSelected((boolean)ReflectionUtil.invokeMethod(propertyDescriptor.getReadMethod(), model));

		return binding;
	}

	/**
	 * Registers the same listener once per listed name, duplicates included.
	 */
	public static void addPropertyChangeListener(Model model, PropertyChangeListener listener, String... propertyNames) {
		for (String propertyName : propertyNames) {
			model.addPropertyChangeListener(propertyName, listener);
		}
	}
}
