/*
 * Holds the settings for one option expiration month as a JPA entity: month and year, days to
 * expiration, short and long interest rates, a trading interval and on/active flags. The interest,
 * days-to-expiration and interval setters notify their registered listeners only when the stored
 * value really changes, so observers react to real edits and not to repeated writes. The interval
 * is forced to zero when the global properties select the American calculator. Equality and
 * hashing use only month, year and index.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "month_settings")
public class MonthSettingsImpl implements OptionMonthSettings {

	/**
	 * Read once when the class loads, so changing the global property later has no effect on
	 * instances created afterwards.
	 */
	private static final boolean americanOptions;
	static{
		americanOptions = GlobalProperties.getInstance().useAmericanBSCalculator();
	}
	
	private String month;
	private String year;
	private int daysToExpiration;
	private float interest;
	private int index;
	private boolean hasTwoInterestRates;
	private Date expirationDate;
	private boolean on = true;
    private Integer hibernateId;
    private Integer daysToAdd;
    private Integer fixedDaysToExpiration;
	private boolean activeForTrade = false;
	private float interval = 0;
    public MonthSettingsExt ext = null;

	/**
	 * Listeners are only ever appended; registering the same listener twice makes it fire twice
	 * per change.
	 */
	private List<ValueChangeListener<Float>> intervalChangedListenersList = new ArrayList<>();
	private List<ValueChangeListener<Float>> interestChangedListenersList = new ArrayList<>();
	private List<ValueChangeListener<Integer>> daysToExpirationChangedListenersList = new ArrayList<>();

    public MonthSettingsImpl() {
    }

    /**
     * Assigns fields directly, bypassing the setters, so no listener fires and hasTwoInterestRates
     * is taken as given rather than derived from longInterest.
     */
    public MonthSettingsImpl(String month, String year, int daysToExpiration, float interest, float longInterest, int index, boolean hasTwoInterestRates, Date expirationDate, boolean on, Integer daysToAdd, Integer fixedDaysToExpiration, boolean activeForTrade) {
        this.month = month;
        this.year = year;
        this.daysToExpiration = daysToExpiration;
        this.interest = interest;
        this.longInterest = longInterest;
        this.index = index;
        this.hasTwoInterestRates = hasTwoInterestRates;
        this.expirationDate = expirationDate;
        this.on = on;
        this.daysToAdd = daysToAdd;
        this.fixedDaysToExpiration = fixedDaysToExpiration;
        this.activeForTrade = activeForTrade;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public MonthSettingsImpl(int index) {
		super();
		this.index = index;
		this.hasTwoInterestRates = false;
	}

    @Deprecated
	public MonthSettingsImpl(String month, int daysToExpiration, float interest) {
		super();
		this.month = month;
		this.index = 0;
		this.daysToExpiration = daysToExpiration;
		this.interest = interest;
		this.hasTwoInterestRates = false;
	}

    /**
     * Note the argument order, long rate before short rate; the two-rate flag is set to true even
     * if longInterest is zero.
     */
    @Deprecated
	public MonthSettingsImpl(String month, int daysToExpiration,
			float longInterest, float interest) {
		super();
		this.daysToExpiration = daysToExpiration;
		this.interest = interest;
		this.longInterest = longInterest;
		this.month = month;
		this.index = 0;
		this.hasTwoInterestRates = true;
	}

    @Transient
	public boolean isHasTwoInterestRates() {
		return hasTwoInterestRates;
	}

	public String getMonth() {
		return month;
	}

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Integer getDaysToAdd() {
        return daysToAdd;
    }

    /**
     * The field keeps the raw value, null included, while a null is treated as 0 for the
     * calculation. fixedDaysToExpiration is recomputed only if an expiration date is already set,
     * so call setExpirationDate first. For example, an expiration ten days from today with
     * daysToAdd 3 gives 13.
     */
    public void setDaysToAdd(Integer daysToAdd) {
        this.daysToAdd = daysToAdd;
        // Reassigns the parameter, not the field, so getDaysToAdd still returns null.
        if (daysToAdd == null) {
            daysToAdd = 0;
        }
        if (this.expirationDate != null) {
            this.fixedDaysToExpiration = DateUtils.calcDayDiffFromToday(this.expirationDate) + daysToAdd;
        }
    }

    @Transient
    public String getMonthAndYearKey() {
        return createMonthAndYearKey(getMonth(), getYear());
    }

    /**
     * Year comes first, then a single space, then the month; a null part appears as the text
     * "null".
     */
    public static String createMonthAndYearKey(String month, String year) {
        return year + " " + month;
    }

	public int getDaysToExpiration() {
		return daysToExpiration;
	}

	@Transient
	public boolean isFar() {
		return index > 0;
	}

	@Transient
	public float getInterest() {
		// With two rates this returns the net spread, for example short 0.05 minus long 0.02 gives
		// about 0.03 (float precision). Otherwise it returns the short rate alone.
		if (hasTwoInterestRates) {
			return interest - longInterest;
		} else {
			return interest;
		}
	}

	public float getShortInterest() {
		return interest;
	}

	public float getLongInterest() {
		return longInterest;
	}

	private float longInterest;

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setLongInterest(float longInterest) {
		// The two-rate flag follows whether the long rate is non-zero and is updated even when the
		// value is unchanged. Listeners receive the long rate itself, not the net value from
		// getInterest.
		this.hasTwoInterestRates = longInterest != 0;
		boolean change = longInterest != this.longInterest;
		this.longInterest = longInterest;
		if (change) {
			notifyInterestChanged(longInterest);
		}
	}

	public void setShortInterest(float shortInterest) {
		// Exact float comparison: tiny differences count as changes, and a NaN counts as a change
		// on every call.
		boolean change = shortInterest != this.interest;
		this.interest = shortInterest;
		if (change){
			notifyInterestChanged(shortInterest);
		}
	}

	@Transient
	public int getIndex() {
		return index;
	}

	@Transient
	public boolean isOn() {
		return on;
	}

    public Integer getFixedDaysToExpiration() {
        return fixedDaysToExpiration;
    }

    public void setFixedDaysToExpiration(Integer fixedDaysToExpiration) {
        this.fixedDaysToExpiration = fixedDaysToExpiration;
    }

    public void setDaysToExpiration(int daysToExpiration) {
		boolean change = daysToExpiration != this.daysToExpiration;
		this.daysToExpiration = daysToExpiration;
		if (change){
			notifyDaysToExpirationChanged(daysToExpiration);
		}
	}

    public Date getExpirationDate() {
		return expirationDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MonthSettingsImpl)) {
			return false;
		}

		MonthSettingsImpl that = (MonthSettingsImpl) o;

		if (index != that.index) {
			return false;
		}
		if (month != null ? !month.equals(that.month) : that.month != null) {
			return false;
		}
		if (year != null ? !year.equals(that.year) : that.year != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = month != null ? month.hashCode() : 0;
		result = 31 * result + (year != null ? year.hashCode() : 0);
		result = 31 * result + index;
		return result;
	}

	@Override
	public String toString() {
		// The year is omitted, so months with the same name in different years print the same.
		return "" + month + " "
				+ index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Setting this directly can leave the flag out of step with a zero or non-zero longInterest.
	 */
	public void setHasTwoInterestRates(boolean hasTwoInterestRates) {
		this.hasTwoInterestRates = hasTwoInterestRates;
	}

    @Transient
    public boolean isActiveForTrade() {
        return activeForTrade;
    }

    public void setActiveForTrade(boolean activeForTrade) {
        this.activeForTrade = activeForTrade;
    }

	@Override
	public float getInterval() {
		return interval;
	}

	@Override
	public void setInterval(Float interval) {
		// A null argument is ignored: nothing is stored and no listener is notified. Under the
		// American calculator every non-null value becomes 0, so listeners fire only when the
		// previous interval was non-zero.
		if (interval != null){
			if (americanOptions){
				interval = 0.0f;
			}
			boolean change = interval != this.interval;
			this.interval = interval;
			if (change){
				notifyIntervalChanged(interval);
			}
		}
	}

	@Override
	public void addIntervalChangedListener(ValueChangeListener<Float> listener) {
		intervalChangedListenersList.add(listener);
		
	}

	/**
	 * Listeners run synchronously in registration order, after the field has already been updated.
	 * If one throws, the remaining listeners are skipped and the exception reaches the setter's
	 * caller.
	 */
	private void notifyIntervalChanged(float newValue){
		for (ValueChangeListener<Float> valueChangeListener : intervalChangedListenersList) {
			valueChangeListener.valueChanged(newValue);
		}
	}

	@Override
	public void addInterestChangedListener(ValueChangeListener<Float> listener) {
		interestChangedListenersList.add(listener);
	}

	private void notifyInterestChanged(float newValue){
		for (ValueChangeListener<Float> valueChangeListener : interestChangedListenersList) {
			valueChangeListener.valueChanged(newValue);
		}
	}

	@Override
	public void addDaysToExpirationChangedListener(
			ValueChangeListener<Integer> listener) {
		daysToExpirationChangedListenersList.add(listener);
	}

	private void notifyDaysToExpirationChanged(int newValue){
		for (ValueChangeListener<Integer> valueChangeListener : daysToExpirationChangedListenersList) {
			valueChangeListener.valueChanged(newValue);
		}		
	}
}
