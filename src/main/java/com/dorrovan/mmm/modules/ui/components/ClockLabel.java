/*
 * Shows the market clock as large text, printing the time from MarketTimeManager with a Joda
 * pattern in the manager's time zone. Each label starts its own scheduler: the first refresh comes
 * after one second, then one every half second, and a click refreshes it at once. The scheduled
 * task holds the label only weakly, so the label can be collected and its scheduler then stops
 * itself.
 */
package com.dorrovan.mmm.modules.ui.components;

import com.dalrolio.capital.ui.UiConstants;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ClockLabel extends JLabel {

	private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
	/**
	 * Daemon threads let the JVM exit while a clock is still scheduled.
	 */
	private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ClockLabel");
			t.setDaemon(true);
			return t;
		}
	};
	private final DateTimeFormatter dateTimeFormatter;
	public MarketTimeManager mtm = MarketTimeManager.instance;

	public ClockLabel() {
		this(DEFAULT_TIME_PATTERN);
	}

	public ClockLabel(String timeFormat) {
		super();
		this.setFont(UiConstants.BIG_FONT);
		// One daemon scheduler thread per label; it shuts down once the label is collected.
		ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(DAEMON_THREADS);
		// The formatter is set before the task is scheduled, so no tick can see it unset; an
		// invalid pattern makes forPattern throw here.
		dateTimeFormatter = DateTimeFormat.forPattern(timeFormat);
		// Passing a WeakReference instead of this keeps the executor's task from holding the label
		// reachable.
		executorService.scheduleAtFixedRate(tick(new WeakReference<ClockLabel>(this), executorService),
				1000, 500, TimeUnit.MILLISECONDS);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				update();
			}
		});
	}

	/**
	 * Returns the repeating task; the first run after the reference clears shuts down its own
	 * executor, which ends the fixed-rate schedule.
	 */
	private static Runnable tick(final WeakReference<ClockLabel> ref, final ScheduledExecutorService executorService) {
		return new Runnable() {
			@Override
			public void run() {
				ClockLabel label = ref.get();
				if (label == null) {
					executorService.shutdown();
					return;
				}
				label.update();
			}
		};
	}

	private void update() {
		// The zone is read from mtm on every call, so a change in the market zone shows at the
		// next tick.
		this.setText(dateTimeFormatter.withZone(mtm.getTimeZone()).print(mtm.getMarketDateTime()));
	}

}
