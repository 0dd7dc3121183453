/*
 * Binds a JLabel to a String property. Validation, both listener hooks and reactToModelChanges do
 * nothing, and the protected constructor leaves creation to subclasses and classes in this
 * package.
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.jgoodies.binding.beans.Model;

import javax.swing.JLabel;

public class LabelBinder extends AbstractBinder<JLabel, String>
{
	protected LabelBinder(JLabel component, Model model, String propertyName)
	{
		super(component, model, propertyName);
	}

	@Override
    protected void validate()
	{
		// No additional validation
	}

	@Override
    protected void bindModelToComponent()
	{
		// Intentionally left empty
	}

	@Override
    protected void unbindModelFromComponent()
	{
		// Intentionally left empty
	}

	@Override
    protected void reactToModelChanges(String newValue)
	{
		// Intentionally left blank.
	}
}
