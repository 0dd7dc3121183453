/*
 * Keeps an in-memory, newest-first list of received news for each routing key, with separate maps
 * for analytics and items. Lists exist only for keys known at construction, so messages for other
 * keys are dropped. The getters take the bare topic and add the kind prefix themselves.
 */
package com.dorrovan.mmm.api.reuters.messageRouter;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dorrovan.mmm.api.reuters.messages.NewsAnalytics;
import com.dorrovan.mmm.api.reuters.messages.NewsItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReutersTopicsClient extends ReutersClient{
	private Map<String, List<NewsAnalytics>> newsAnalyticsByTopic = Collections.synchronizedMap(new HashMap<String, List<NewsAnalytics>>());
	private Map<String, List<NewsItem>> newsItemsByTopic = Collections.synchronizedMap(new HashMap<String, List<NewsItem>>());

	public ReutersTopicsClient() {
		super();
		for(String topic : routingKeys.keySet()){
			// Map keys carry the same prefix as the routing keys ReutersClient delivers, so
			// lookups in messageArrived match.
			this.newsAnalyticsByTopic.put("NewsAnalytics"+topic, new ObservableCopyOnWriteArrayList<NewsAnalytics>());
			this.newsItemsByTopic.put("NewsItem"+topic, new ObservableCopyOnWriteArrayList<NewsItem>());
		}
	}

	@Override
	protected void messageArrived(String routingKey, NewsAnalytics newsAnalytics) {
		Map<String, List<NewsAnalytics>> byTopic = newsAnalyticsByTopic;
		// Deliveries can arrive while the base constructor is still subscribing, before these
		// fields are set. The null checks drop such messages, along with any for topics without a
		// list.
		List<NewsAnalytics> list = byTopic == null ? null : byTopic.get(routingKey);
		if(list != null)
			list.add(0,newsAnalytics);
	}

	@Override
	protected void messageArrived(String routingKey, NewsItem newsItem) {
		Map<String, List<NewsItem>> byTopic = newsItemsByTopic;
		List<NewsItem> list = byTopic == null ? null : byTopic.get(routingKey);
		if(list != null)
			list.add(0,newsItem);
	}

	public List<NewsAnalytics> getNewsAnalytics(String topic){
		// Returns the live list for the topic, or null for a topic with no list.
		return newsAnalyticsByTopic.get("NewsAnalytics"+topic);
	}
	
	public List<NewsItem> getNewsItems(String topic){
		return newsItemsByTopic.get("NewsItem"+topic);
	}
}
