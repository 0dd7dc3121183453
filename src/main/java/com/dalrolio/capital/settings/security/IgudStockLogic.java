package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Igud bank logic for stocks, stored in the Logic table under the discriminator "IgudStockLogic".
 */
@Entity
@DiscriminatorValue("IgudStockLogic")
@UIBindable
public class IgudStockLogic extends Logic {

    /**
     * This is only the display label; stored rows are matched by the discriminator value above.
     */
    @Override
    public String toString() {
        return "מניות";
    }
}
