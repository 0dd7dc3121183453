/*
 * Holds a named OTC deal with its date, portfolio, account and list of detail rows, as a JGoodies
 * bean whose Display annotations set column labels and editability. Only setPortfolioName fires a
 * property-change event; the other setters assign silently.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.modules.utils.converters.DateConverter;

import java.util.Date;
import java.util.List;

import javax.persistence.Transient;

public class OtcDeal extends Model{

	@Display(value="Deal Name", editable=true)
	private String id;
	
	@Display(value="Date", editable=false, converter=DateConverter.class)
	private Date dealDate;
	
	@Display(value="PortfolioName", editable=false)
	private String portfolioName;
	
	/**
	 * False until setNew is called; OTCClosures.isNew reads it through each detail of the deal.
	 */
	private boolean isNew;
	
	/**
	 * A copy-on-write list, so iterating it while details are added does not throw; setDealDetails
	 * replaces it with whatever list the caller passes.
	 */
	private List<OtcDealDetail> dealDetails = new ObservableCopyOnWriteArrayList<OtcDealDetail>();
	
	private Account account;
	
	public OtcDeal(String id, Date dealDate, Account account, String portfolioName) {
		super();
		this.id = id;
		this.dealDate = dealDate;
		this.account = account;
		this.portfolioName = portfolioName;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public Date getDealDate() {
		return dealDate;
	}
	public void setDealDate(Date dealDate) {
		this.dealDate = dealDate;
	}

	public String getPortfolioName() {
		return portfolioName;
	}
	public void setPortfolioName(String portfolioName) {
		portfolioName = portfolioName.equals("") ? "" : portfolioName;
		String oldValue = this.portfolioName;
		this.portfolioName = portfolioName;
		// Bound listeners receive both the old and the new name.
		firePropertyChange("portfolioName", oldValue, portfolioName);
	}

	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	public List<OtcDealDetail> getDealDetails() {
		return dealDetails;
	}
	public void setDealDetails(List<OtcDealDetail> dealDetails) {
		this.dealDetails = dealDetails;
	}
	
	@Transient
	public Account getAccount() {
		return account;
	}
	
}
