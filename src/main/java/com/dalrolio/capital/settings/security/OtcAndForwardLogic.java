/*
 * Logic variant without parameters, stored under discriminator OtcAndForwardLogic; toString
 * returns a fixed Hebrew label.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("OtcAndForwardLogic")
@UIBindable
public class OtcAndForwardLogic extends Logic {

    @Override
    public String toString() {
        return "לא סחיר";
    }
}
