/*
 * Reply to a refresh request: the header plus a source sequence number, source id, status flag,
 * reject reason and one further int field. Everything but the header is public and set after
 * construction, since the constructor takes only the header.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public class LiffeRefreshResponsePacket extends LiffePacket {
	/**
	 * 44 is 8 more than LiffePacketHeader.LENGTH (16) plus SRC_ID_LENGTH (20).
	 */
	public static final int LENGTH = 44;
	public static final int SRC_ID_LENGTH = 20;
	
	public LiffeRefreshResponsePacket(LiffePacketHeader header) {
		super(header);
	}
	
	public int sourceSeqNum;
	public String srcId;
	public boolean status;
	public RejectReason rejectReason;
	public int ffu;
	
	/**
	 * Code 0 means accepted and codes 1 to 7 name reject reasons. valueOf uses a switch, so a new
	 * constant also needs a case there, and unknown codes return null.
	 */
	public static enum RejectReason {
		accepted(0),
		invalid_username(1),
		invalid_service_id(2),
		invalid_format(3),
		invalid_packet_type(4),
		exceeds_max(5),
		refresh_unavailable(6),
		invalid_server(7);
	
		private int id;
	
		private RejectReason(int id) {
			this.id = id;
		}
	
		public int getId() {
			return id;
		}
	
		public static RejectReason valueOf(int value) {
			switch (value) {
				case 0 :
					return accepted;
				case 1 :
					return invalid_username;
				case 2 :
					return invalid_service_id;
				case 3 :
					return invalid_format;
				case 4 :
					return invalid_packet_type;
				case 5 :
					return exceeds_max;
				case 6 :
					return refresh_unavailable;
				case 7 :
					return invalid_server;
				default :
					return null;
			}
		}
	}
}
