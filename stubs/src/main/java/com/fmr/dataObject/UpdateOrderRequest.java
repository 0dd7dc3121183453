package com.fmr.dataObject;

/**
 * Stands in for the FMR API's order update request.
 */
public class UpdateOrderRequest extends OrderRequest {

	private long fmrSeq;
	private long fmrMessageSeq;
	private int generator;
	private boolean overridePendingAmends;

	public void setFmrSeq(long fmrSeq) {
		this.fmrSeq = fmrSeq;
	}

	public void setFmrMessageSeq(long fmrMessageSeq) {
		this.fmrMessageSeq = fmrMessageSeq;
	}

	public void setGenerator(int generator) {
		this.generator = generator;
	}

	public void setOverridePendingAmends(boolean overridePendingAmends) {
		this.overridePendingAmends = overridePendingAmends;
	}

	@Override
	public String toString() {
		return "UpdateOrderRequest{" + "fmrSeq=" + fmrSeq + ", fmrMessageSeq=" + fmrMessageSeq + ", generator=" + generator + ", overridePendingAmends=" + overridePendingAmends + ", " + super.toString() + "}";
	}
}
