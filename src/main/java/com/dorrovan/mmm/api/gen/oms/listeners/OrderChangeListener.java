package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dorrovan.mmm.orders.Order;

/**
 * used for update order is added or removed from the OMS.
 *
 */
public interface OrderChangeListener extends OMSListener {
   /**
    * Each callback reports one order state change received from the OMS.
    */
   void orderApproved(Order order);
   
   void orderModified(Order order);
   
   void orderDeleted(Order order);
   
   /**
    * Called when a cancel request for the order fails.
    */
   void orderCancledFailure(Order order);
}
