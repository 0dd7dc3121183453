/*
 * Lists the order lifecycle states, each carrying a numeric statusID from -1 to 5 that
 * getFromStatusID maps back to its constant.
 */
package com.dorrovan.mmm.orders;

public enum OrderStatus
{
    Sent (-1),
    Registered(0),
    PreApproved (1),
    Approved (2),
    Rejected (3),
    Canceled (4),
    ConditionalyCanceled (5);

    /**
     * Fixed numbers independent of declaration order, e.g. Sent is -1 while its ordinal is 0.
     */
    public final int statusID;

    OrderStatus(int statusID) {
        this.statusID = statusID;
    }

    /**
     * Each isX test here is a plain identity check against one constant.
     */
    public boolean isApproved()
    {
        return this == Approved;
    }

    public boolean isRejected()
    {
        return this == Rejected;
    }

    public boolean isCanceled()
    {
        return this == Canceled;
    }

    public boolean isRegistered()
    {
        return this == Registered;
    }

    public boolean isPreApproved()
    {
        return this == PreApproved;
    }

    public boolean isConditionalyCanceled()
    {
        return this == ConditionalyCanceled;
    }

    public boolean isSent()
    {
        return this == Sent;
    }

    /**
     * Reverses statusID through explicit cases; any number outside -1 to 5 returns null, so
     * callers decoding external values must handle a missing status.
     */
    public static OrderStatus getFromStatusID(final int statusID)
    {
        switch (statusID) {
            case -1: return OrderStatus.Sent;
            case 0: return OrderStatus.Registered;
            case 1: return OrderStatus.PreApproved;
            case 2: return OrderStatus.Approved;
            case 3: return OrderStatus.Rejected;
            case 4: return OrderStatus.Canceled;
            case 5: return OrderStatus.ConditionalyCanceled;
            default: return null;
        }
    }

    @Override
    public String toString() {
        if(this == Sent){
            return "Sent";
        }
        else if(this == Registered){
            return "Registered";
        }
        else if(this == PreApproved){
            return "PreApproved";
        }
        else if(this == Approved){
            return "Approved";
        }
        else if(this == Rejected){
            return "Rejected";
        }
        else if(this == Canceled){
            return "Canceled";
        }
        else if(this == ConditionalyCanceled){
            return "ConditionalyCanceled";
        }
        return "None";

    }
}
