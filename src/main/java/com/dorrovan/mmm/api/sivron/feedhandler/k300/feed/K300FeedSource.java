/*
 * isLive holds for Live, LiveMulticast and LiveAndMulticast; isManager holds only for Manager.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed;

public enum K300FeedSource{
	Live,
	LiveMulticast,
	LiveAndMulticast,
	File, 
	Manager, 
	Server,
	FMR;
	
	public boolean isLive(){
		return Live.equals(this) || LiveMulticast.equals(this) || LiveAndMulticast.equals(this);
	}
	
	public boolean isManager(){
		return Manager.equals(this);
	}
	
}
