package com.dorrovan.mmm.modules.ui.components;

import com.dalrolio.capital.ui.UiConstants;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Label that shows the market clock in the market time zone, refreshed every 500 ms after a
 * one-second delay and also on each mouse click.
 */
public class ClockLabel extends JLabel {

	private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
	private final DateTimeFormatter dateTimeFormatter;
	public MarketTimeManager mtm = MarketTimeManager.instance;

	public ClockLabel() {
		this(DEFAULT_TIME_PATTERN);
	}

	public ClockLabel(String timeFormat) {
		super();
		this.setFont(UiConstants.BIG_FONT);
		// One scheduler thread per label, and nothing here ever shuts it down.
		ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
		dateTimeFormatter = DateTimeFormat.forPattern(timeFormat);
		executorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Runs on the scheduler thread, not the Swing event thread.
				update();
			}
		}, 1000, 500, TimeUnit.MILLISECONDS);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				update();
			}
		});
	}

	private void update() {
		// The zone is read on every tick, so a change in the manager's time zone shows on the next
		// refresh.
		this.setText(dateTimeFormatter.withZone(mtm.getTimeZone()).print(mtm.getMarketDateTime()));
	}

}
