/*
 * Exposes expiration timing (days, time and date) together with interest and interval values.
 */
package com.dalrolio.capital.model.entity;

import java.util.Date;

public interface TimeToExpirationProvider {

    int getDaysToExpiration();

    float getTimeToExpiration();

    Date getExpirationDate();

    float getInterest();

    float getInterval();
}
