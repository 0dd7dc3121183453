/*
 * Swing ActionListener for a month definition button. When a change event arrives through
 * MonthDefinitionRabbitUtils, a scheduled task makes the button alternate between magenta and its
 * original color. Clicking the button tells every feed handler's markets manager to reload month
 * definitions, stops the task and restores the color. Each instance registers one more subscriber
 * when it is constructed.
 */
package com.dorrovan.mmm.model.month;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MonthDefinitionUIActionListener implements ActionListener {
    private final Color btnOrigBackground;
    private final Header<FeedHandler> feedHandlers;
    private ScheduledTask twinkleTask;
    private JButton btn;

    public MonthDefinitionUIActionListener(final JButton btn, Header<FeedHandler> feedHandlers) {
        this.btn = btn;
        // Captured before any flashing starts, so it is the color that both the timer and a click
        // restore.
        this.btnOrigBackground = this.btn.getBackground();
        this.feedHandlers = feedHandlers;

        this.twinkleTask = new ScheduledTask() {
            // Starts false, so the first tick sets the original color and the next tick sets
            // magenta.
            private boolean twinkle;

            @Override
            public void onTimer() {
                btn.setBackground(twinkle ? Color.MAGENTA : btnOrigBackground);
                twinkle = !twinkle;
            }
        };

        Subscriber<QueueingConsumer.Delivery> subscriber = new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery message) {
                // Any existing schedule of the task is released first, so repeated events restart
                // the flashing instead of stacking timers.
                GlobalTimer.getInstance().releaseIfTaskExist(twinkleTask);
                try {
                    GlobalTimer.getInstance().scheduleTask(twinkleTask, 0, 500);
                } catch (Exception e) {
                    PlatformUIUtils.reportErrorMsg("Could not start month definition twinkle task", e);
                }

            }
        };
        MonthDefinitionRabbitUtils.subscribeToMonthDefChangedEvents(subscriber);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (Node<FeedHandler> node= feedHandlers.next(); node.isNotHeader(); node=node.next()) {
            node.value.getMarketsManager().reloadMonthDefinition();
        }
        // The task is stopped before the color is reset; otherwise the next tick could paint the
        // button magenta again.
        GlobalTimer.getInstance().releaseIfTaskExist(twinkleTask);
        btn.setBackground(btnOrigBackground);
    }
}
