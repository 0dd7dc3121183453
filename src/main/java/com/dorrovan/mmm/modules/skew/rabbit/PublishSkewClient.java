/*
 * Keeps one process-wide RabbitMQ client that declares a direct exchange and binds a per-process
 * queue to routing keys that are base asset names. Each delivered body becomes a string handed to
 * the NewSolveManager of the asset named by its routing key. All broker work runs on a
 * single-thread executor, so the channel setup queued by the constructor runs before any
 * subscription queued later.
 */
package com.dorrovan.mmm.modules.skew.rabbit;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.modules.utils.NewSolveManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitSettings;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class PublishSkewClient {

	protected static final Logger log = Logger.getLogger(PublishSkewClient.class);

	/**
	 * One thread keeps channel setup and every subscribe call in submission order.
	 */
	protected final ExecutorService receiveMessageExecutor = Executors.newFixedThreadPool(1);

	protected final String exchangeName = GlobalProperties.getInstance().getNameForSkewPublish();
	
	/**
	 * Spaces are stripped from the application name and a random suffix from 0 to 999 is appended,
	 * so "Market Maker" could become "MarketMaker_417".
	 */
	protected final String queueName = GlobalProperties.getInstance().getApplicationName().replaceAll(" ", "") + "_" + (int)(Math.random()*1000);

	/**
	 * Static and assigned on the executor thread, while subscribeToQueue reads it on the caller's
	 * thread to decide whether to queue work.
	 */
	protected static BasicChannel subscriptionChannel;

	public static final String DELIM = "_";

	private static PublishSkewClient instance;

	private static ReentrantLock lock = new ReentrantLock();

	/**
	 * The lock is taken only while no instance exists. The second null check inside it stops two
	 * threads that both saw null from building two clients.
	 */
	public static PublishSkewClient getInstance() {
		if (instance == null) {
			lock.lock();
			try {
				if (instance == null) {
					instance = new PublishSkewClient();
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	private PublishSkewClient() {
		initialize();
	}

	/**
	 * Channel creation is queued on the executor and not awaited, so subscriptionChannel stays
	 * null until that task runs; the outer catch only sees submission failures, while connection
	 * errors are logged by the task itself.
	 */
	private void initialize() {
		try {
			receiveMessageExecutor.submit(new Callable<Object>() {
				public Object call() throws Exception {
					try {
						subscriptionChannel = new BasicChannel(RabbitSettings.BrokerUserName, RabbitSettings.BrokerPassword, "/",
								RabbitSettings.BrokerIp, RabbitSettings.BrokerPort,
								RabbitSettings.Heartbeat, exchangeName);
						subscriptionChannel.exchangeDeclare(exchangeName, "direct");
						log.info("Connection Established successfully");
					} catch (Exception e) {
						log.error("Could not initialize " + exchangeName + " channel", e);
						throw e;
					}
					return null;
				}
			});
		} catch (Exception e) {
			log.error("Could not initialize " + exchangeName + " channel", e);
		}
	}

	public boolean subscribeToQueue(final BaseAsset baseAsset) {
		log.info("Attempting subscription of queue " + queueName + " to routing key " + baseAsset.getName());
		// While the channel is still null nothing is queued and false is returned, so a call made
		// before setup finishes has no effect.
		if (subscriptionChannel != null) {
			receiveMessageExecutor.submit(new Callable<Object>() {

				public Object call() throws Exception {
					try {
						subscriptionChannel.subscribe(exchangeName, queueName,
								baseAsset.getName(),
								new Subscriber<QueueingConsumer.Delivery>() {
									@Override
									public void onMessage(final QueueingConsumer.Delivery delivery) {
										// Bytes are decoded with the platform default charset.
										final String message = new String(delivery.getBody());
										// The routing key is the asset name, so getBaseAsset maps
										// it back to the asset whose manager gets the message.
										NewSolveManager.getInstance(getBaseAsset(delivery.getEnvelope().getRoutingKey())).notifyNewSolveArrived(message);
									}
								}, true, false);
					} catch (Exception e) {
						log.error("Could not subscribe queue " + queueName + " to routing key " + baseAsset.getName(), e);
						// The rethrown exception only reaches the Future from submit, which is not
						// kept, so this log line is its only trace.
						throw e;
					}
					return null;
				}
			});
			// True means the subscription was queued, not that it succeeded.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inverse of getRoutingKey: it looks an asset up by the name used as the routing key.
	 */
	public static BaseAsset getBaseAsset(String routingKey) {
		return BaseAssetUtils.getBaseAssetByName(routingKey);
	}
	
	public static String getRoutingKey(BaseAsset baseAsset) {
		return baseAsset.getName();
	}

}
