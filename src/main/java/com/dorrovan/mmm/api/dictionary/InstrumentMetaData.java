/*
 * Holds the descriptive data for one instrument: local and remote ids, tradable type, index, name,
 * feed name, base asset and a list of EventMetaData. It is a plain mutable holder whose fields
 * start null or zero until a setter fills them.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.ArrayList;
import java.util.List;

public class InstrumentMetaData {

	private String localId, remoteId;
	private TradableType type;
	private int index;
	private String name;
	private String feedName;
	/**
	 * Created empty and handed out directly by getEvents with no setter, so callers add or remove
	 * events on this same list.
	 */
	private List<EventMetaData> events = new ArrayList<>();
	private TABaseAsset baseAsset;

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public void setType(TradableType type) {
		this.type = type;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalId() {
		return localId;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public TradableType getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public List<EventMetaData> getEvents() {
		return events;
	}

	public void setBaseAsset(TABaseAsset baseAssetStr) {
		this.baseAsset = baseAssetStr;
	}

	public TABaseAsset getBaseAsset() {
		return baseAsset;
	}

	public String getFeedName() {
		return feedName;
	}

	public void setFeedName(String feedName) {
		this.feedName = feedName;
	}
}
