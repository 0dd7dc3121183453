package com.fmr.dataObject;

/**
 * Stands in for the FMR API's holdings message definitions.
 */
public class BnoDataMessage {

	/**
	 * One holding of an account in one instrument (bno).
	 */
	public static class BnoData {

		private final int bno;
		private final int bnoType;
		private final double orderedAmount;
		private final double amount;
		private final int rating;
		private final double multiplier;
		private final int account;
		private final int sug;
		private final double morningAmount;
		private final double totalExecutionValue;

		public BnoData(int bno, int bnoType, double orderedAmount, double amount, int rating, double multiplier,
				int account, int sug, double morningAmount, double totalExecutionValue) {
			this.bno = bno;
			this.bnoType = bnoType;
			this.orderedAmount = orderedAmount;
			this.amount = amount;
			this.rating = rating;
			this.multiplier = multiplier;
			this.account = account;
			this.sug = sug;
			this.morningAmount = morningAmount;
			this.totalExecutionValue = totalExecutionValue;
		}

		public int getBno() {
			return bno;
		}

		public int getBnoType() {
			return bnoType;
		}

		public double getOrderedAmount() {
			return orderedAmount;
		}

		public double getAmount() {
			return amount;
		}

		public int getRating() {
			return rating;
		}

		public double getMultiplier() {
			return multiplier;
		}

		public int getAccount() {
			return account;
		}

		public int getSug() {
			return sug;
		}

		public double getMorningAmount() {
			return morningAmount;
		}

		public double getTotalExecutionValue() {
			return totalExecutionValue;
		}
	}
}
