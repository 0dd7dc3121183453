/*
 * Binds a JComboBox to a property of type T. Each item event writes the selected item into the
 * model, and each model change selects the model's value.
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.jgoodies.binding.beans.Model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class ComboBoxBinding <T> extends AbstractBinder<JComboBox, T>
{

	private final ItemListener listener = new ItemListener() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// The cast to T is unchecked and erased, so no type check happens here. The event's
			// state change is ignored and the current selection is written.
			setValueInModel((T) getComponent().getSelectedItem());
		}
	};

	public ComboBoxBinding(JComboBox component, Model model, String propertyName)
	{
		super(component, model, propertyName);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
    protected void validate()
	{
		// Only the first item's class is checked, and an empty combo box passes, so items added
		// later are not validated.
		if (getComponent().getItemCount() > 0) {
			Object firstItem = getComponent().getItemAt(0);
			assertThat(getPropertyDescriptor().getPropertyType().isAssignableFrom(firstItem.getClass()),
					"ComboBox items don't match property type: " + getPropertyDescriptor().getPropertyType());
		}
	}

	@Override
    protected void bindModelToComponent()
	{
		getComponent().addItemListener(listener);
	}

	@Override
    protected void unbindModelFromComponent()
	{
		getComponent().removeItemListener(listener);
	}

	@Override
    protected void reactToModelChanges(T newValue)
	{
		getComponent().setSelectedItem(newValue);
	}

}
