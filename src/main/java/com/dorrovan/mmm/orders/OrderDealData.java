package com.dorrovan.mmm.orders;

/**
 * What the order registry found on an order update: the registry's order and a deal the update
 * implies, either of which may be null.
 */
public class OrderDealData {
    /**
     * Either field may be null and may be replaced after construction.
     */
    private Deal deal;
    private Order order;

    public OrderDealData(Deal deal, Order order) {
        this.deal = deal;
        this.order = order;
    }

    public Deal getDeal() {
        return deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
