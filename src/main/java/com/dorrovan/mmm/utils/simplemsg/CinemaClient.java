/*
 * Sets up market-time sync in three steps that initCinemaClient runs in order. A SimpleClient
 * connects to the configured RT message server and logs in with a machine id. On each time
 * command, it moves the market clock to the published time minus a configured correction. A
 * RabbitMQ channel subscribes to the time exchange and routing key and reports other clients'
 * "TR;name" requests in the UI. The last step publishes this client's own request on that same
 * channel, so the channel must exist first.
 */
package com.dorrovan.mmm.utils.simplemsg;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitUtils;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.dorrovan.mmm.utils.simplemsg.impl.SimpleClient;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class CinemaClient {
    private final static org.apache.log4j.Logger log = Logger.getLogger(CinemaClient.class);

    /**
     * Set by initCinemaTimeRequestChannel and used by the timer task in requestCinemaTimePublish;
     * it is null until then.
     */
    private static BasicChannel timeRequestChannel = null;

    public static void initCinemaClient() {
        initializeCinemaPublishedTimeListener();
        initCinemaTimeRequestChannel();
        requestCinemaTimePublish();
    }

    protected static void initializeCinemaPublishedTimeListener() {
        GlobalProperties gp = GlobalProperties.getInstance();
        String rtHost = gp.getRTMessageServerHost();
        Integer rtPort = gp.getRTMessageServerPort();
        String machineId = gp.getBTSListenToCinemaTimeMachineId();
        // Subtracted from each received time: a published 1000 with a fix of 50 sets market time
        // 950.
        final long publishTimeFix = gp.getPublishTimeFix();

        new SimpleClient(rtHost, rtPort) {

            @Override
            public void onMessage(ByteBuffer bb, int expectedSize, EndPoint endPoint) throws IOException {
                switch (command(bb)) {
                    case MessageClientSettings.Time:
                        // the market time follows the length header and the command byte
                        long marketTime = bb.getLong(MessageSupport.Template.HLen + MessageSupport.Template.HCmd);
                        MarketTimeManager.instance.marketTimeChanged(marketTime - publishTimeFix);
                        if (CinemaClient.log.isInfoEnabled()) {
                            CinemaClient.log.info("receive time publish: " + marketTime);
                        }
                        break;
                    default:
                        // Any other command goes to SimpleClient's own handling.
                        super.onMessage(bb, expectedSize, endPoint);
                }
            }
        }.

                connect().

                login(machineId);
    }

    private static void initCinemaTimeRequestChannel() {
        // Uses the configured credentials on the "/" virtual host of the configured broker.
        timeRequestChannel = RabbitUtils.createChannel(
                GlobalProperties.getInstance().getRabbitUserName(), GlobalProperties.getInstance().getRabbitPassword(), "/",
                GlobalProperties.getInstance().getRabbitIp(), GlobalProperties.getInstance().getRabbitPort(),
                GlobalProperties.getInstance().getRabbitHeartbeat(), "Cinema Time");
        // The client name and the current milliseconds are appended to the queue name, so each
        // start subscribes with a fresh queue name, such as "base_name_123".
        String queueName = GlobalProperties.getInstance().getCinemaTimeRabbitQueueName() + "_"
                + GlobalProperties.getInstance().getNameForRabbit() + "_" +Calendar.getInstance().getTime().getTime();
        timeRequestChannel.subscribe(GlobalProperties.getInstance().getCinemaTimeRabbitExchange(), queueName,
                GlobalProperties.getInstance().getCinemaTimeRabbitRouting(),
                new Subscriber<QueueingConsumer.Delivery>() {
                    @Override
                    public void onMessage(QueueingConsumer.Delivery delivery) {
                        String message = new String(delivery.getBody());
                        String[] split = message.split(";");
                        // Only two-field messages whose first field is "TR" are reported; anything
                        // else on the routing key is ignored.
                        if (split != null && split.length == 2 && split[0].equals("TR"))
                            PlatformUIUtils.reportInfoMsg(split[1] + " Requested Time Publish");
                    }
                });
    }

    protected static void requestCinemaTimePublish() {
        // With zero delay, the request is sent from the shared timer rather than from the caller's
        // thread.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
                // "TR;<name>" is the same shape that the subscriber above parses.
                String message = "TR;" + GlobalProperties.getInstance().getNameForRabbit();
                timeRequestChannel.produce(GlobalProperties.getInstance().getCinemaTimeRabbitExchange(),
                        GlobalProperties.getInstance().getCinemaTimeRabbitRouting(), message.getBytes());
            }
        }, 0);
    }
}
