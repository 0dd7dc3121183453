/*
 * Base for clients that consume the news messages routed through the exchange. On construction it
 * reads the same routing keys and declares the direct exchange. It then binds one freshly named
 * queue per routing key for analytics and another per key for items. Each delivery is parsed by
 * queue-name prefix into a NewsItem or NewsAnalytics and handed to the subclass's messageArrived,
 * along with the prefixed routing key.
 */
package com.dorrovan.mmm.api.reuters.messageRouter;

import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.reuters.messages.NewsAnalytics;
import com.dorrovan.mmm.api.reuters.messages.NewsItem;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitUtils;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class ReutersClient {
	protected static final Logger log = Logger.getLogger(ReutersClient.class);
	
	/**
	 * Loaded once when the class is initialized and shared by every client instance.
	 */
	protected static final Properties props = RabbitUtils.loadProperties("NFDRabbit.properties");

	protected Multimap<String, String> routingKeys;

	public ReutersClient() {
		super();
		// Subscriptions start here, before the subclass's field initializers and constructor body
		// run, so a subclass can see deliveries while its own fields are still unset.
		initialize();
	}

	private void initialize() {
		routingKeys = MessageRouter.parseRoutingKeys(props.getProperty("routingKeys"));
		
		String exchangeName = props.getProperty("exchangeName");
		
		BasicChannel subscriptionChannel = RabbitUtils.createChannel(props, exchangeName);
		subscriptionChannel.exchangeDeclare(exchangeName, "direct");
		
		log.info("Connection Established successfully");
		
		for (String rKey : routingKeys.keySet())
			subscribeToQueue(subscriptionChannel, "NewsAnalytics" + rKey);
		
		for (String rKey : routingKeys.keySet())
			subscribeToQueue(subscriptionChannel, "NewsItem" + rKey);
	}

	private void subscribeToQueue(BasicChannel subscriptionChannel, final String routingKey) {
		// The current millisecond time is appended, so each start creates a new queue rather than
		// reusing one from an earlier run.
		final String queueName = routingKey + "_" + GlobalProperties.getInstance().getNameForRabbit() + "_" + Calendar.getInstance().getTime().getTime();
		subscriptionChannel.subscribe(props.getProperty("exchangeName"), queueName, routingKey, new Subscriber<QueueingConsumer.Delivery>() {
			@Override
			public void onMessage(QueueingConsumer.Delivery delivery) {
				String message = new String(delivery.getBody());

				// The queue-name prefix picks the message type. The routingKey passed on keeps its
				// prefix, for example NewsItemA.
				if (queueName.startsWith("NewsItem"))
					messageArrived(routingKey, new NewsItem(message));
				else if(queueName.startsWith("NewsAnalytics"))
					messageArrived(routingKey, new NewsAnalytics(message));
			}
		}, true, false);
	}

	protected abstract void messageArrived(String routingKey, NewsAnalytics newsAnalytics);

	protected abstract void messageArrived(String routingKey, NewsItem newsItem);
}
