/*
 * Connects a button to index-weights change notifications. The constructor subscribes to the
 * change event, and each delivery restarts a GlobalTimer task that toggles the button background
 * between magenta and its original color. Clicking the button reloads mmm on the IndexesAndWeights
 * of each provider's basket trader and on the directly given one, then stops the blinking and
 * restores the original color. Each instance adds its own subscriber during construction.
 */
package com.dorrovan.mmm.model.indexweights;

import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;

public class IndexWeightsUIActionListener implements ActionListener {

    /**
     * Lets the listener fetch a basket trader at click time; the trader may be null and is then
     * skipped.
     */
    public interface BasketTraderProvider {
        SimpleBasketTrader getBasketTrader();
    }

    private final Color btnOrigBackground;
    private List<?extends BasketTraderProvider> basketTraderProviders;
    private IndexesAndWeights indexesAndWeights;
    private ScheduledTask twinkleTask;
    private JButton btn;

    public IndexWeightsUIActionListener(final JButton btn,
                                        List<? extends BasketTraderProvider> basketTraderProviders,
                                        IndexesAndWeights indexesAndWeights) {
        this.btn = btn;
        // Captured before any blinking starts, so the color restored later is the real original.
        this.btnOrigBackground = btn.getBackground();
        this.basketTraderProviders = basketTraderProviders;
        this.indexesAndWeights = indexesAndWeights;

        this.twinkleTask = new ScheduledTask() {
            // The flag lives in the reused task object, so after a restart the blinking resumes
            // from whichever phase it last reached.
            private boolean twinkle;
            @Override
            public void onTimer() {
                btn.setBackground(twinkle ? Color.MAGENTA : btnOrigBackground);
                twinkle = !twinkle;
            }
        };

        Subscriber<QueueingConsumer.Delivery> subscriber = new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery delivery) {
                // Releases any existing schedule of the task before scheduling it again, so each
                // new event restarts the blinking instead of adding a second schedule.
                GlobalTimer.getInstance().releaseIfTaskExist(twinkleTask);
                try {
                    GlobalTimer.getInstance().scheduleTask(twinkleTask, 0, 500);
                } catch (Exception e) {
                    // The failure is only reported to the user, so one failed start does not stop
                    // later events from reaching this subscriber.
                    PlatformUIUtils.reportErrorMsg("Could not start index weights twinkle task", e);
                }
            }
        };

        IndexWeightsRabbitUtils.subscribeToIndexWeightsChangedEvents(subscriber);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (basketTraderProviders != null) {
            for (BasketTraderProvider basketTraderProvider : basketTraderProviders) {
                // Providers without a trader are skipped; the trader is fetched a second time for
                // the reload.
                if (basketTraderProvider.getBasketTrader() != null) {
                    basketTraderProvider.getBasketTrader().getIndexesAndWeights().loadMmm();
                }
            }
        }
        if (indexesAndWeights != null) {
            indexesAndWeights.loadMmm();
        }

        // Stopping the task can leave the button magenta, so the original background is set
        // explicitly afterwards.
        GlobalTimer.getInstance().releaseIfTaskExist(twinkleTask);
        btn.setBackground(btnOrigBackground);
    }


}
