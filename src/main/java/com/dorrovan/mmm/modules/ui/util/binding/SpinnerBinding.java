/*
 * Binds a JSpinner to a numeric property: each change event writes getValue() into the model, and
 * each model change is pushed back with setValue. validate accepts any property type.
 */
package com.dorrovan.mmm.modules.ui.util.binding;

import com.jgoodies.binding.beans.Model;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpinnerBinding<T extends Number> extends AbstractBinder<JSpinner, T>
{

	private final ChangeListener listener = new ChangeListener() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void stateChanged(ChangeEvent e)
		{
			// The cast to T is unchecked, so whatever Number the spinner model holds reaches the
			// setter without conversion.
			setValueInModel((T) getComponent().getValue());
		}
	};

	public SpinnerBinding(JSpinner component, Model model, String propertyName)
	{
		super(component, model, propertyName);
	}

	@Override
    protected void validate()
	{
	}

	@Override
    protected void bindModelToComponent()
	{
		getComponent().addChangeListener(listener);
	}

	@Override
    protected void unbindModelFromComponent()
	{
		getComponent().removeChangeListener(listener);
	}

	@Override
    protected void reactToModelChanges(T newValue)
	{
		// JSpinner.setValue throws IllegalArgumentException for a value its model rejects. It also
		// fires a change event, which the base class keeps from reaching the model by detaching
		// listener first.
		getComponent().setValue(newValue);
	}

}
