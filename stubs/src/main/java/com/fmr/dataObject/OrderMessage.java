package com.fmr.dataObject;

/**
 * Stands in for the FMR API's order message definitions: the order's enums and the order itself.
 */
public class OrderMessage {

	public static class Order {

		public enum OrderTradeType { Maof, Rezef, Keren, Auto }

		public enum OrderTypeEnum { LMT, LMO, MKT }

		public enum Operation { Buy, Sell }

		public enum ExecConditionEnum { None, FOK, IOC }

		public enum OrderMessageType { New, Update, Cancel }

		public enum OrderStatus { OR_New, OR_NewRejected, OR_ChangeRejected, OR_CancelRejected, TS_RecievedNew, TS_Changed,
			TS_ChangedByTase, TS_Cancelled, TS_CancelledByTase, TS_PartialExec, TS_FullExec, TS_NewRejected, TS_ChangeRejected,
			TS_CancelRejected, TS_Suspended, TS_Active }

		private static final Order DEFAULT_INSTANCE = new Order(0, OrderTradeType.Maof);

		private final long fmrSeq;
		private final OrderTradeType orderTradeType;

		public Order(long fmrSeq, OrderTradeType orderTradeType) {
			this.fmrSeq = fmrSeq;
			this.orderTradeType = orderTradeType;
		}

		/**
		 * The order with every field at its default.
		 */
		public static Order getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		public long getFmrSeq() {
			return fmrSeq;
		}

		public OrderTradeType getOrderTradeType() {
			return orderTradeType;
		}
	}
}
