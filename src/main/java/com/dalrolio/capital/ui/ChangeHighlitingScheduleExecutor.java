/*
 * Flashes a label's background in the change-highlight color whenever its text changes, then
 * restores the background captured at registration after 500 ms. Restores from every label run on
 * the one shared single-thread scheduler held by the singleton.
 */
package com.dalrolio.capital.ui;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

public class ChangeHighlitingScheduleExecutor {
	private static final ChangeHighlitingScheduleExecutor instance = new ChangeHighlitingScheduleExecutor();
	private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
	public static ChangeHighlitingScheduleExecutor getInstance() {
		return instance;
	}
	public static void schedule(final Runnable runnable, long delay, TimeUnit timeUnit) {
		instance.executorService.schedule(runnable, delay, timeUnit);
	}

	/**
	 * Each change schedules its own restore. For a change at 0 ms and another at 300 ms, the first
	 * restore at 500 ms clears the highlight of the second.
	 */
	public static void highlightChanges(final JLabel label) {
		final Color originalBackground = label.getBackground();
		label.addPropertyChangeListener("text", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				label.setBackground(UiConstants.CHANGE_HIGHLIGHTING_BACKGROUND_COLOR);
				schedule(new Runnable() {
					@Override
					public void run() {
						label.setBackground(originalBackground);
					}
				}, 500, TimeUnit.MILLISECONDS);
			}
		});
	}
}
