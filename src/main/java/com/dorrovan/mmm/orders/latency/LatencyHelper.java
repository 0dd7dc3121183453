/*
 * Moves a price a number of tick steps down or up, using the tradable's own step sizes.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.entity.Tradable;

public class LatencyHelper {

    public static float decreasePrice( Tradable tradable, float price, int steps )
    {
        for ( int i = 0 ; i < steps ; i++ )
        {
            // The step is looked up at the current price on every pass, so the step size can
            // change from one pass to the next; steps of zero or less return the price unchanged.
            price = (float) (price - tradable.getStepDown( price ));
        }

        return price;
    }

    public static float increasePrice( Tradable tradable, float price, int steps )
    {
        for ( int i = 0 ; i < steps ; i++ )
        {
            price = (float) (price + tradable.getStepUp( price ));
        }

        return price;
    }
}
