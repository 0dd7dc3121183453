/*
 * A base entity for manually entered deals, mapped with JOINED inheritance so each subclass adds
 * its own table joined on the primary key. It holds the deal name, account, trade and delivery
 * dates, and nullable status flags. Equality and hashing cover these business fields but not the
 * generated key, so an unsaved copy equals the persisted deal it was copied from. Because every
 * field is mutable, changing one after the deal is placed in a hash-based collection changes its
 * hash. Subclasses supply getDealDescription, and copyDeal gives them a field copier to build on.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.AccountNumber;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

import org.joda.time.DateTime;

@Entity
@UIBindable
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class AbstractManualDeal extends BarakModelImpl {

    /**
     * Generated key, left out of equals, hashCode and copyDeal so copies keep their own identity.
     */
    private Integer hibernateId;
    @Display(value = "מספר / שם עיסקה")
    private String dealName;
    @Display(value = "חשבון")
    private AccountNumber accountNumber;
    @Display(value = "תאריך עיסקה")
    private Date dealDate;
    @Display(value = "delivery")
    private Date dealDeliveryDate;
    /**
     * The flags are nullable Booleans; hasExpired and isDealApprovedByRiskManagement treat null as
     * false.
     */
    @Display(value = "האם פקע")
    private Boolean expired;
    @Display(value = "אישור ניהול סיכונים")
    private Boolean approvedByRiskManagement;
    @Display(value = "אישור הבנק")
    private Boolean approvedByBank;
    @Display(value = "עסקה פנימית")
    private Boolean innerDeal;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public AccountNumber getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(AccountNumber accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Boolean getApprovedByBank() {
        return approvedByBank;
    }

    public void setApprovedByBank(Boolean approvedByBank) {
        this.approvedByBank = approvedByBank;
    }

    public Boolean getApprovedByRiskManagement() {
        return approvedByRiskManagement;
    }

    public void setApprovedByRiskManagement(Boolean approvedByRiskManagement) {
        this.approvedByRiskManagement = approvedByRiskManagement;
    }

    public Date getDealDate() {
        return dealDate;
    }

    public void setDealDate(Date dealDate) {
        this.dealDate = dealDate;
    }

    public Date getDealDeliveryDate() {
        return dealDeliveryDate;
    }

    public void setDealDeliveryDate(Date dealDeliveryDate) {
        this.dealDeliveryDate = dealDeliveryDate;
    }

    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public Boolean getInnerDeal() {
        return innerDeal;
    }

    public void setInnerDeal(Boolean innerDeal) {
        this.innerDeal = innerDeal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // instanceof admits any subclass here; the subclasses tighten this with their own class
        // checks.
        if (!(o instanceof AbstractManualDeal))
            return false;

        AbstractManualDeal that = (AbstractManualDeal) o;

        if (accountNumber != null ? !accountNumber.equals(that.accountNumber) : that.accountNumber != null)
            return false;
        if (approvedByBank != null ? !approvedByBank.equals(that.approvedByBank) : that.approvedByBank != null)
            return false;
        if (approvedByRiskManagement != null ? !approvedByRiskManagement.equals(that.approvedByRiskManagement)
            : that.approvedByRiskManagement != null)
            return false;
        if (dealDate != null ? !dealDate.equals(that.dealDate) : that.dealDate != null)
            return false;
        if (dealDeliveryDate != null ? !dealDeliveryDate.equals(that.dealDeliveryDate) : that.dealDeliveryDate != null)
            return false;
        if (dealName != null ? !dealName.equals(that.dealName) : that.dealName != null)
            return false;
        if (expired != null ? !expired.equals(that.expired) : that.expired != null)
            return false;
        if (innerDeal != null ? !innerDeal.equals(that.innerDeal) : that.innerDeal != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, each null contributing 0, combined with the usual
        // 31 multiplier.
        int result = dealName != null ? dealName.hashCode() : 0;
        result = 31 * result + (accountNumber != null ? accountNumber.hashCode() : 0);
        result = 31 * result + (dealDate != null ? dealDate.hashCode() : 0);
        result = 31 * result + (dealDeliveryDate != null ? dealDeliveryDate.hashCode() : 0);
        result = 31 * result + (expired != null ? expired.hashCode() : 0);
        result = 31 * result + (approvedByRiskManagement != null ? approvedByRiskManagement.hashCode() : 0);
        result = 31 * result + (approvedByBank != null ? approvedByBank.hashCode() : 0);
        result = 31 * result + (innerDeal != null ? innerDeal.hashCode() : 0);
        return result;
    }

    @Transient
    public abstract String getDealDescription();

    @Transient
    public boolean hasExpired(DateTime currDate) {
        // True when the expired flag is set, or when delivery is at or before currDate, since
        // compareTo is at most 0 then. For example, delivery and currDate at the same instant
        // compare as 0, which is below 1, so the deal counts as expired. If the flag is not true
        // and dealDeliveryDate is null, this throws NullPointerException.
        return (this.expired != null && this.expired) || this.dealDeliveryDate.compareTo(currDate.toDate()) < 1;
    }

    @Transient
    public boolean isExpiresToday(DateTime currDate) {
        // Compares calendar days only: a delivery at 23:00 and a currDate at 08:00 on the same day
        // both round to that day's midnight, each in its own DateTime's zone.
        return new DateTime(dealDeliveryDate).toDateMidnight().equals(currDate.toDateMidnight());
    }

    @Transient
    public boolean isDealApprovedByRiskManagement() {
        // A null approval is treated as not approved.
        return getApprovedByRiskManagement() != null && getApprovedByRiskManagement();
    }

    /**
     * Copies every base field except hibernateId. The Date and AccountNumber references are shared
     * rather than cloned, so mutating a Date later affects both deals.
     */
    public static void copyDeal(AbstractManualDeal dealFrom, AbstractManualDeal dealTo) {
        dealTo.setAccountNumber(dealFrom.getAccountNumber());
        dealTo.setApprovedByBank(dealFrom.getApprovedByBank());
        dealTo.setApprovedByRiskManagement(dealFrom.getApprovedByRiskManagement());
        dealTo.setDealDate(dealFrom.getDealDate());
        dealTo.setDealDeliveryDate(dealFrom.getDealDeliveryDate());
        dealTo.setDealName(dealFrom.getDealName());
        dealTo.setExpired(dealFrom.getExpired());
        dealTo.setInnerDeal(dealFrom.getInnerDeal());
    }
}
