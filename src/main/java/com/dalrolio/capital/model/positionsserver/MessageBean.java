/*
 * Plain holder that groups a deal, a position and a portfolio into one message, any of which may
 * be null. It is not a persisted entity and has no behaviour beyond accessors and toString.
 */
package com.dalrolio.capital.model.positionsserver;

public class MessageBean {

    private DealBean dealBean;
    private PositionBean positionBean;
    private PortfolioBean portfolioBean;

    public MessageBean ()
    {

    }

    public MessageBean(DealBean dealBean, PositionBean positionBean, PortfolioBean portfolioBean) {
        this.dealBean = dealBean;
        this.positionBean = positionBean;
        this.portfolioBean = portfolioBean;
    }

    public DealBean getDealBean() {
        return dealBean;
    }

    public void setDealBean(DealBean dealBean) {
        this.dealBean = dealBean;
    }

    public PositionBean getPositionBean() {
        return positionBean;
    }

    public void setPositionBean(PositionBean positionBean) {
        this.positionBean = positionBean;
    }

    public PortfolioBean getPortfolioBean() {
        return portfolioBean;
    }

    public void setPortfolioBean(PortfolioBean portfolioBean) {
        this.portfolioBean = portfolioBean;
    }

    /**
     * Null parts print as empty text; a message holding only a portfolio shows "dealBean::" and
     * "positionBean::" with nothing after them.
     */
    @Override
    public String toString()
    {
        return "MessageBean:::: dealBean::"+(dealBean != null ? dealBean.toString(): "")+"; " +
                "positionBean::"+(positionBean != null ? positionBean.toString(): "")+"; " +
                "portfolioBean::"+(portfolioBean != null ? portfolioBean.toString(): "");
    }
}
