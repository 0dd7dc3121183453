package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dalrolio.capital.model.entity.refactor.Position;

/**
 * used for updating position is added or removed from the OMS.
 *
 */
public interface PositionChangeListener extends OMSListener {
   /**
    * Called with the position whose state changed.
    */
   void positionChanged(Position position);
}
