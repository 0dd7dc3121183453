/*
 * Callback contract with one method that receives a StrikeGroup when its skew is invalid.
 */
package com.dorrovan.mmm.modules.skew;

import com.dalrolio.capital.model.entity.StrikeGroup;

public interface SkewInvalidListener {
    
    public void skewInvalid(StrikeGroup strikeGroup);
    
}
