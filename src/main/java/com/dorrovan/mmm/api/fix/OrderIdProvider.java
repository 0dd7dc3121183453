/*
 * Supplies order IDs as strings through its single generateId method.
 */
package com.dorrovan.mmm.api.fix;

public interface OrderIdProvider {
    public String generateId();
}
