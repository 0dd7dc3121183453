package com.fmr.dataObject;

/**
 * Stands in for the FMR API's holdings message definitions. The stand-in connector connects to
 * nothing, so no holding is ever reported.
 */
public class BnoDataMessage {

	/**
	 * One holding of an account in one instrument (bno).
	 */
	public static class BnoData {

		private int bno;
		private int bnoType;
		private double orderedAmount;
		private double amount;
		private int rating;
		private double multiplier;
		private int account;
		private int sug;
		private double morningAmount;
		private double totalExecutionValue;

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
