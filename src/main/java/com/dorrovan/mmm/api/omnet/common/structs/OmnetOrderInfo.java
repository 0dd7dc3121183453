/*
 * Mirrors a native order-information record as a JNIWrapper Structure. The constructor creates
 * each member, then init registers them, and the array order fixes the native layout from timeSpec
 * through orderState. Nested types such as OmnetParty and OmnetOrder are themselves Structures, so
 * their layouts are embedded in place. clone builds a fresh instance and copies this one's
 * contents into it with initFrom.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class OmnetOrderInfo extends Structure {
  public OmnetTimeSpec timeSpec;
  public OmnetQuadWord orderNumber;
  public OmnetParty party;
  public OmnetOrder order;
  public Int32 totalVolume;
  public Int32 displayQuantity;
  public Int32 origTotalVolume;
  public Int32 origShownQuantity;
  public UInt32 orderState;

  public OmnetOrderInfo() {
    timeSpec = new OmnetTimeSpec();
    orderNumber = new OmnetQuadWord();
    party = new OmnetParty();
    order = new OmnetOrder();
    totalVolume = new Int32();
    displayQuantity = new Int32();
    origTotalVolume = new Int32();
    origShownQuantity = new Int32();
    orderState = new UInt32();

    // Reordering this array or dropping a member shifts every later offset, so it must match the
    // native field order exactly.
    init(new Parameter[]{timeSpec, orderNumber, party, order, totalVolume, displayQuantity, origTotalVolume, origShownQuantity, orderState});
  }

  @Override
  public Object clone() {
    OmnetOrderInfo s = new OmnetOrderInfo();
    s.initFrom(this);
    return s;
  }

  @Override
  public String toString() {
    return "OmnetOrderInfo{" +
           ", timeSpec=" + timeSpec +
           ", orderNumber=" + orderNumber +
           ", party=" + party +
           ", totalVolume=" + totalVolume +
           ", displayQuantity=" + displayQuantity +
           ", origTotalVolume=" + origTotalVolume +
           ", origShownQuantity=" + origShownQuantity +
           ", orderState=" + orderState +
           '}';
  }
}
