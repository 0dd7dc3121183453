/*
 * Names numeric reject reason codes, with each constant holding its code in myChar, and translate
 * maps a code back to its constant.
 */
package com.dorrovan.mmm.api.eurex.eti.oms;

import java.util.HashMap;
import java.util.Map;

public enum ETIRejectReason
	{
		RequiredTagMissing(1),
		DeleteValueIsIncorrect(5),
		DecryptionProblem(7),
		InvalidMsgId(11),
		IncorrectNumInGroupCount(16),
		Other(99),
		ThrottleLimitExceeded(100),
		ExposureLimitExceeded(101),
		ServiceTemporarilyNotAvailable(102),
		ServiceNotAvailable(103),
		ResultOfTransactionUnknown(104),
		OutboundConversionError(105),
		HeartbeatViolation(152),
		InternalTechnicalError(200),
		ValidationError(210),
		UserAlreadyLoggedIn(211),
		OrderNotFound(10000),
		PriceNotReasonable(10001),
		ClientOrderIdNotUnique(10002),
		QuoteActivationInProgress(10003),
		BUBookOrderLimitExceeded(10004),
		SessionBookOrderLimitExceeded(10005);

		public final int myChar;
		/**
		 * Built once at class load from values() and keyed by code; the codes are distinct, so
		 * each constant has its own entry.
		 */
		private static final Map<Integer, ETIRejectReason> mappings;
		static {
			mappings = new HashMap<>();
			for (final ETIRejectReason value : ETIRejectReason.values()) {
				mappings.put(value.myChar, value);
			}
		}
		ETIRejectReason(final int myChar) {
			this.myChar = myChar;
		}

		/**
		 * Looks up the boxed code in the load-time map; for example, 10003 gives
		 * QuoteActivationInProgress. If the lookup throws, null is returned.
		 */
		public static ETIRejectReason translate(final int type) {
			try {
				return mappings.get(type);
			} catch (final Exception ex) {
				return null;
			}
		}
	}
