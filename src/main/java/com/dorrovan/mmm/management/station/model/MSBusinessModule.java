/*
 * Receives management messages from the fanout exchange, turns each base-asset status into a
 * BaseAssetModel and pushes it into the monitor tree model. setDataTreeModel has to be called
 * before startListening, because the subscriber writes into that model on every message. Each
 * model is switched on when its message arrives, and a single-thread scheduler switches it off ten
 * minutes later.
 */
package com.dorrovan.mmm.management.station.model;

import com.dorrovan.mmm.management.ManagementRabbitUtils;
import com.dorrovan.mmm.management.messages.ManagementBaseAssetStatusMessage;
import com.dorrovan.mmm.management.messages.ManagementMessage;
import com.dorrovan.mmm.management.messages.ManagementMessageHeader;
import com.dorrovan.mmm.management.station.ui.MSBusinessTreeTableModel;
import com.dorrovan.mmm.management.station.ui.MSBusinessTreeTableNode;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.json.Json;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MSBusinessModule extends ModuleImpl {
    private static final Logger log = Logger.getLogger(MSBusinessModule.class);

    private final MSConfigModule config;

    private MSBusinessTreeTableModel dataTreeModel;

    private ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);

    /**
     * Delay before the expiry task removes a received model's timestamp.
     */
    private static final int allowedTimeWithoutReportInMinutes = 10;

    public MSBusinessModule(MSConfigModule config){
        this.config = config;
    }

    @Override
    public Set<TradableGroup> createTradableGroups() {
        return null;
    }

    public void setDataTreeModel(MSBusinessTreeTableModel dataTreeModel) {
        this.dataTreeModel = dataTreeModel;
    }

    public void startListening() {
        ManagementRabbitUtils.subscribe(new StationSubscriber());
    }

    public class StationSubscriber implements Subscriber<QueueingConsumer.Delivery> {
        @Override
        public void onMessage(QueueingConsumer.Delivery delivery) {
            try {
                // The body is decoded with the platform default charset before JSON unwrapping.
                Object obj = Json.fromWrap(new String(delivery.getBody()));

                if (!(obj instanceof ManagementMessage)){
                    log.error("Received unexpected message class: " + obj.getClass().getName());
                    return;
                }

                ManagementMessage msg = (ManagementMessage)obj;

                // Only BASE_ASSET_STATUS is handled; IM_ALIVE and any other type are logged and
                // dropped.
                if (!msg.header.type.equals(ManagementMessageHeader.MessageType.BASE_ASSET_STATUS)){
                    log.error("Received unexpected message type: " + msg.header.type);
                    return;
                }

                // Configuration is looked up by the sender's AppId. Senders with no configuration
                // still appear, under placeholder settings.
                AppConfig config = MSBusinessModule.this.config.getApplicationConfiguration(msg.header.appId);
                if (null == config){
                    log.error("App " + msg.header.appId.runner + "; account " + msg.header.appId.account + "; username " + msg.header.appId.username +
                                " is not configured in settings, will receive default values");
                    config = new AppConfig("label", "activity", "application");
                }
                // The cast relies on the header type. A body of another class would throw here and
                // be reported by the catch below.
                final BaseAssetModel model = new BaseAssetModel((ManagementBaseAssetStatusMessage)msg, config);
                final long now = System.currentTimeMillis();

                // Because the model is marked before expiry is scheduled, it shows as on until the
                // task runs ten minutes later with the same timestamp.
                model.messageReceived(now);
                exec.schedule(new Runnable() {
                    @Override
                    public void run() {
                        model.messageExpired(now);
                    }
                }, allowedTimeWithoutReportInMinutes, TimeUnit.MINUTES);

                dataTreeModel.addOrUpdateNode(new MSBusinessTreeTableNode(model));
            } catch (Exception e) {
                // Errors are reported here instead of being thrown, so no exception leaves
                // onMessage.
                PlatformUIUtils.reportErrorMsg("Exception thrown while processing management message", e);
            }
        }
    }
}
