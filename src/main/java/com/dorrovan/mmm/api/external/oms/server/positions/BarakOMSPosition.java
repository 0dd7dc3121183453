/*
 * Holds one position: its type, long and short quantities, and an optional price that stays null
 * unless the three-argument constructor is used. Each PositionType carries a numeric id and a
 * code, and typeById finds a type by its id.
 */
package com.dorrovan.mmm.api.external.oms.server.positions;

import java.util.HashMap;
import java.util.Map;

public class BarakOMSPosition {
	public enum PositionType {
		StartOfDay(10, "SOD"),
		InDayTrade(11, "IDT"),
		Both(12, "");

		public final int id;
		public final String code;

		private PositionType(int id, String code) {
			this.id = id;
			this.code = code;
		}

		public static Map<Integer,PositionType> typeById = new HashMap<Integer,PositionType>();

		static {
			for (PositionType type : values()) {
				typeById.put(type.id, type);
			}
		}
	}

	public Float price = null;
	public PositionType type;
	public int longQty;
	public int shortQty;

	public BarakOMSPosition(PositionType type, int amount) {
		this.type = type;
		// The signed amount is split by sign: -5 gives shortQty 5 and longQty 0, and zero leaves
		// both at 0.
		this.longQty = amount > 0 ? amount : 0;
		this.shortQty = amount < 0 ? Math.abs(amount) : 0;
	}
	
	public BarakOMSPosition(PositionType type, int amount, float price) {
		this(type, amount);
		this.price = price;
	}
	
}
