/*
 * Recolors a component's background whenever a watched text or model property changes. The new
 * color is either the fixed highlight color or the background the component had at bind time,
 * chosen by the Predicate. Each bind call registers its own listener and returns this, so several
 * components can be chained on one highlighter and share its predicate and color.
 */
package com.dalrolio.capital.ui;

import com.jgoodies.binding.beans.Model;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class BackgroundHighlighter {

	private final Color color;

	private final Predicate predicate;

	public BackgroundHighlighter(Predicate predicate, Color color) {
		this.color = color;
		this.predicate = predicate;
	}

	/**
	 * Only later "text" changes trigger a repaint. The background captured here is the fallback
	 * color, and the component is not evaluated until the first event arrives.
	 */
	public BackgroundHighlighter bind(final JComponent component) {
		final Color originalColor = component.getBackground();
		component.addPropertyChangeListener("text", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				render(component, originalColor);
			}
		});
		return this;
	}

	public BackgroundHighlighter bind(Model model, String propertyName, final JComponent component) {
		final Color originalColor = component.getBackground();
		model.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				render(component, originalColor);
			}
		});
		return this;
	}

	/**
	 * The predicate is asked again on every event and no result is kept, so it may depend on any
	 * state that is current at that moment.
	 */
	private void render(JComponent component, Color originalColor) {
		if (predicate.shouldHighlight()) {
			component.setBackground(color);
		} else {
			component.setBackground(originalColor);
		}
	}

	public interface Predicate {
		boolean shouldHighlight();
	}
}
