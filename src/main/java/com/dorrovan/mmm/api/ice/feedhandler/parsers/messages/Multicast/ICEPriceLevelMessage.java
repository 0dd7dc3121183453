/*
 * Abstract holder for the price level fields shared by concrete price level messages. It reads
 * nothing from the buffer itself, so subclasses must fill these fields. It supplies the toString
 * layout and a copy helper for them.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

public abstract class ICEPriceLevelMessage extends ICEMulticastMessage {

	/*
     * Price Level Specific Fields
     */
    public char side;
    public byte priceLevelPosition;
    public long price;
    public int quantity;
    public short orderCount;
    public int impliedQuantity;
    public short impliedOrderCount;
	
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
        str.append(this.marketId);
        str.append("|");
        str.append("side=");
        str.append(this.side);
        str.append("|");
        str.append("priceLevelPosition=");
        str.append(this.priceLevelPosition);
        str.append("|");
        str.append("price=");
        str.append(this.price);
        str.append("|");
        str.append("quantity=");
        str.append(this.quantity);
        str.append("|");
        str.append("orderCount=");
        str.append(this.orderCount);
        str.append("|");
        str.append("impliedQuantity=");
        str.append(this.impliedQuantity);
        str.append("|");
        str.append("impliedOrderCount=");
        str.append(this.impliedOrderCount);
        str.append("|");
        return str.toString();
    }
    
    /**
     * Copies the base sequence number and market id, then every level field. Subclass copy methods
     * should call this rather than the multicast helper so that the level fields come along too.
     */
    protected static void copy(ICEPriceLevelMessage from, ICEPriceLevelMessage to){
		// The explicit class qualifier is needed, because an unqualified copy(from, to) would
		// resolve to this more specific overload and recurse without end.
		ICEMulticastMessage.copy(from, to);
		to.side = from.side;
		to.priceLevelPosition = from.priceLevelPosition;
		to.price = from.price;
		to.quantity = from.quantity;
		to.orderCount = from.orderCount;
		to.impliedQuantity = from.impliedQuantity;
		to.impliedOrderCount = from.impliedOrderCount;
	}
}
