/*
 * Names the packet type codes: sequence reset, heartbeat, refresh request and response, heartbeat
 * response, and market (799).
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public enum LiffePacketType {
	seq_num_reset(1),
	heartbeat(2),
	refresh_request(22),
	refresh_response(23),
	heartbeat_response(24),
	market(799);
	
	private int id;
	
	private LiffePacketType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * The switch lists each code by hand rather than using a map, so a new constant also needs a
	 * case here; unknown codes such as 3 return null.
	 */
	public static LiffePacketType valueOf(int id) {
		switch (id) {
			case 1 :
				return seq_num_reset;
			case 2 :
				return heartbeat;
			case 22 :
				return refresh_request;
			case 23 :
				return refresh_response;
			case 24 :
				return heartbeat_response;
			case 799 :
				return market;
			default :
				return null;
		}
	}
}
