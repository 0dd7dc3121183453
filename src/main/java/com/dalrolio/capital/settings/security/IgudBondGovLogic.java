package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Igud bank logic for government bonds, stored in the Logic table under the discriminator
 * "IgudBondGovLogic".
 */
@Entity
@DiscriminatorValue("IgudBondGovLogic")
@UIBindable
public class IgudBondGovLogic extends Logic {

    /**
     * This is only the display label; stored rows are matched by the discriminator value, so
     * changing that value leaves existing rows unmatched.
     */
    @Override
    public String toString() {
        return "אג\"ח ממשלתי";
    }
}
