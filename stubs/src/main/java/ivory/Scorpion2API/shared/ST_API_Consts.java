package ivory.Scorpion2API.shared;

/**
 * Stands in for the Scorpion API constants: the message types, statuses and order enums the
 * callers use.
 */
public class ST_API_Consts {

	public enum EMessageTypes { LOGIN_RESPONSE, LOGOUT_RESPONSE, CHANNEL_STATUS, ADMIN_NOTIFICATION, ACCOUNTS_LIST_RESPONSE }

	public enum ELoginStatus { OK }

	public enum EChannelStatus { DOWN }

	public enum EDataStreamAction { REGISTER }

	public enum EAlgoType { PRE_MKT }

	public enum EBuySell { BUY, SELL }

	public enum ELimitType { LIMIT, MARKET }

	public enum EOrderStatus { New, PartiallyFilled, Filled, Replaced, Canceled, NewSent, ReplaceSent, CancelSent, PendingNew,
		PendingReplace, PendingCancel, Rejected, DoneForDay, Stopped, Suspended, Calculated, Expired, AcceptedForBidding, NotSent, Unknown }

	/**
	 * Errors a response can carry by code; code 0 is no error. The stand-in client gets no response,
	 * so it knows no error codes.
	 */
	public enum EGeneralError {
		;

		private final int code;
		private final String message;

		EGeneralError(int code, String message) {
			this.code = code;
			this.message = message;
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
