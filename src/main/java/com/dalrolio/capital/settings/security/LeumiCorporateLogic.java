/*
 * Logic variant with no parameters of its own, stored under discriminator LeumiCorporateLogic;
 * toString returns a fixed Hebrew label.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("LeumiCorporateLogic")
@UIBindable
public class LeumiCorporateLogic extends Logic  {

    @Override
    public String toString() {
        return "לאומי קונצרני";
    }
}
