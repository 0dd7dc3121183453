/*
 * Flashes labels in the change-highlight color on each text change and restores them after 1000 ms
 * using the singleton's single-thread scheduler. The restore color is one static field, taken from
 * the first label ever registered.
 */
package com.dalrolio.capital.ui;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

public class LabelChangeHighlighter {
	private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	private static final LabelChangeHighlighter instance = new LabelChangeHighlighter();
    private static Color originalBackgroundColor;

	public static LabelChangeHighlighter getInstance() {
		return instance;
	}

	public static void highlightChanges(JLabel ... labels) {
		for (JLabel label : labels) {
			highlightChanges(label);
		}
	}

	/**
	 * Only the first call sets originalBackgroundColor and nothing resets it, so every label,
	 * later ones included, is restored to the first label's background rather than its own.
	 */
	public static void highlightChanges(final JLabel label) {
		if (originalBackgroundColor == null) {
			originalBackgroundColor = label.getBackground();
		}
		label.addPropertyChangeListener("text", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				label.setBackground(UiConstants.CHANGE_HIGHLIGHTING_BACKGROUND_COLOR);
				instance.scheduledExecutorService.schedule(new Runnable() {
					@Override
					public void run() {
						label.setBackground(originalBackgroundColor);
					}
				}, 1000, TimeUnit.MILLISECONDS);
			}
		});
	}
}
