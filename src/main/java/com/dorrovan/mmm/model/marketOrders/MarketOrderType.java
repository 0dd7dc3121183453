package com.dorrovan.mmm.model.marketOrders;

/**
 * Weight 1 marks real market orders and 0 marks detected book events that are not real orders.
 */
public enum MarketOrderType {

	//market order types
	NEW(1.0f),			//typically someone just popped out a brand new offer on the market with normal qty.
	UPDATE(1.0f),			//typically a somebody updates his brand new offer (new qty/new prc)
	DELETE(1.0f),			//also known as cancel in a technical context, used solely for internal representation of canceling (deleting) an order; unlike traders for whom "cancel" always means "cancel complete qty".
	DONE(1.0f),				//Done trade
	
	//non market order types
	DROP(0.0f),		//not a real market order! but something we detect on a book that cannot be explained as an atomic change (not yet - might be conflated).
	INDICATIVE(0.0f),	//not a real market order! but something we detect on a book on indicative transaction
	;

	
	private float weight;

	/**
	 * The boxed Float parameter is unboxed into the primitive field, so a null weight would fail
	 * here.
	 */
	private MarketOrderType(Float weight) {
		this.weight = weight;
	}

	public float getWeight() {
		return weight;
	}
	
	public boolean isNew() {
		return NEW.equals(this);
		
	}
	public boolean isUpdate() {
		return UPDATE.equals(this);
		
	}
	public boolean isDelete() {
		return DELETE.equals(this);
		
	}
	public boolean isDone() {
		return DONE.equals(this);
		
	}
}
