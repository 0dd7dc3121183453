/*
 * Names the two snapshot markers, 580 for refresh start and 581 for refresh end. valueOf(int) maps
 * those codes back and returns null for any other, such as 582.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public enum LiffeSnapshotType {
	refresh_start(580),
	refresh_end(581);
	
	private int id;
	
	private LiffeSnapshotType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public static LiffeSnapshotType valueOf(int value) {
		switch (value) {
			case 580 :
				return refresh_start;
			case 581 :
				return refresh_end;
			default :
				return null;
		}
	}
}
