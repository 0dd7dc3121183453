package ivory.Scorpion2API.shared;

/**
 * Stands in for the Scorpion API constants: the message types, statuses and order enums the
 * callers use.
 */
public class ST_API_Consts {

	public enum EMessageTypes { LOGIN_RESPONSE, LOGOUT_RESPONSE, CHANNEL_STATUS, ADMIN_NOTIFICATION, ACCOUNTS_LIST_RESPONSE,
		SYMBOL_DATA_STREAM_RESPONSE, SYMBOL_FUNDAMENTALS_RESPONSE, ORDER_STATUS, EXECUTION }

	public enum ELoginStatus { OK, FAILED }

	public enum EChannelStatus { UP, DOWN }

	public enum EDataStreamAction { REGISTER, UNREGISTER }

	public enum EAlgoType { PRE_MKT }

	public enum EBuySell { BUY, SELL }

	public enum ELimitType { LIMIT, MARKET }

	public enum EOrderStatus { New, PartiallyFilled, Filled, Replaced, Canceled, NewSent, ReplaceSent, CancelSent, PendingNew,
		PendingReplace, PendingCancel, Rejected, DoneForDay, Stopped, Suspended, Calculated, Expired, AcceptedForBidding, NotSent, Unknown }

	/**
	 * Errors a response can carry by code; code 0 is no error.
	 */
	public enum EGeneralError {
		SYMBOL_NOT_FOUND(1, "Symbol not found");

		private final int code;
		private final String message;

		EGeneralError(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public static EGeneralError getErrorByCode(int code) {
			for (EGeneralError error : values()) {
				if (error.code == code) {
					return error;
				}
			}
			return null;
		}
	}
}
