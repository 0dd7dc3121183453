/*
 * Binds a JCheckBox to a Boolean property: each action event writes isSelected() into the model,
 * and each model change sets the check mark.
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.jgoodies.binding.beans.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckBoxBinding extends AbstractBinder<JCheckBox, Boolean>
{

	private final ActionListener listener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			setValueInModel(getComponent().isSelected());
		}
	};

	public CheckBoxBinding(JCheckBox component, Model model, String propertyName)
	{
		super(component, model, propertyName);
	}

	@Override
    protected void validate()
	{
		Class<?> propertyType = getPropertyDescriptor().getPropertyType();
		// Accepts Boolean, primitive boolean, and any supertype of Boolean such as Object, because
		// isAssignableFrom is asked of the property type.
		assertThat(propertyType.isAssignableFrom(Boolean.class) || propertyType.isAssignableFrom(boolean.class),
				"CheckBox can only be bound to a Boolean.");
	}

	@Override
    protected void bindModelToComponent()
	{
		getComponent().addActionListener(listener);
	}

	@Override
    protected void unbindModelFromComponent()
	{
		getComponent().removeActionListener(listener);
	}

	@Override
    protected void reactToModelChanges(Boolean newValue)
	{
		// Unboxes newValue; the base class never passes null here.
		getComponent().setSelected(newValue);
	}

}
