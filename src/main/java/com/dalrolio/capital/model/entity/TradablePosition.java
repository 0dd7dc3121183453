/*
 * Persistent position of one account in one instrument, mapped to table tradable_position through
 * annotations on its getters. It holds seven core quantities (account, id, start amount, amount
 * done today, open buy and sell order amounts, total activity sum) and separate manual
 * adjustments. The derived getters add the two together, for example total = start + done today +
 * manual start + manual done today. fill, add and tradablePositionClone copy or accumulate only
 * the core quantities, leaving instrument, manual fields and persistence id alone. Identity for
 * equals and hashCode is the account plus the instrument's identifier.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.enums.TradableType;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;

@Entity
@Table(name="tradable_position")
public class TradablePosition extends BarakModelImpl implements Position, HibernatePersistable, PositionPart{

    private static final Logger log = Logger.getLogger(TradablePosition.class);
    @Key
    private String account;
    private Integer driverId;
    private String id;
    /**
     * Generated persistence id exposed by getHibernateId; not used by equals.
     */
    private Integer hibernateId;
    @Key
    private Instrument instrument;
    private double startAmount;
    private double amountDoneToday;
    private double totalActivitySum;
    private int currentBuyOpenOrderAmount;
    private int currentSellOpenOrderAmount;
    private float basePrice;
    private String name;
    /**
     * Optional lookup used by getAccountInstance to turn the account name into an Account; no copy
     * method carries it over.
     */
    private AccountProxy accountProxy;
    private Date lastUpdate;
    /**
     * Manual adjustments, added to the matching core quantities by getTotalAmount and the getFixed
     * getters.
     */
    private double manualStartAmount;
    private double manualAmountDoneToday;
    private double manualTotalActivitySum;
    private Boolean nonTradablePosition;

    public TradablePosition() {
    }

    /**
     * Delegates to fill, so instrument, manual amounts and persistence id keep their defaults.
     */
    public TradablePosition(String account, String id, double startAmount, double amountDoneToday, int currentBuyOpenOrderAmount, int currentSellOpenOrderAmount, double totalActivitySum) {
        fill(account, id, startAmount, amountDoneToday, currentBuyOpenOrderAmount, currentSellOpenOrderAmount, totalActivitySum);
    }

    @Transient
    public void setAccountProxy(AccountProxy accountProxy) {
        this.accountProxy = accountProxy;
    }

    /**
     * Returns null when no proxy was set; otherwise resolves by the stored account name.
     */
    @Transient
    public Account getAccountInstance() {
        if(accountProxy != null){
            return accountProxy.getAccount(account);
        }
        return null;
    }

    /**
     * Casts the instrument; throws ClassCastException when it is an Instrument that is not a
     * Tradable.
     */
    @Override
    @Transient
    public Tradable getTradable() {
        return (Tradable) instrument;
    }

    public void setTradable(Tradable tradable) {
        this.instrument = tradable;
    }

    /**
     * Overwrites exactly the seven core fields; instrument, name, basePrice, lastUpdate, manual
     * amounts and hibernateId keep their values.
     */
    public void fill(String account, String id, double startAmount, double amountDoneToday, int currentBuyOpenOrderAmount, int currentSellOpenOrderAmount, double totalActivitySum) {
        this.account = account;
        this.id = id;
        this.startAmount = startAmount;
        this.amountDoneToday = amountDoneToday;
        this.currentBuyOpenOrderAmount = currentBuyOpenOrderAmount;
        this.currentSellOpenOrderAmount = currentSellOpenOrderAmount;
        this.totalActivitySum = totalActivitySum;
    }

    /**
     * Copies that position's core fields, including its account and id, onto this one.
     */
    public void fill(TradablePosition that) {
        fill(that.getAccount(), that.getId(), that.getStartAmount(), that.getAmountDoneToday(), that.getCurrentBuyOpenOrderAmount(), that.getCurrentSellOpenOrderAmount(), that.getTotalActivitySum());
    }

    /**
     * Adds only the other position's activity. startAmount, account and id stay unchanged. For
     * example, done today 10 plus 5 gives 15, and open buys 3 plus 2 give 5.
     */
    public void add(TradablePosition that) {
        this.amountDoneToday += that.getAmountDoneToday();
        this.currentBuyOpenOrderAmount += that.getCurrentBuyOpenOrderAmount();
        this.currentSellOpenOrderAmount += that.getCurrentSellOpenOrderAmount();
        this.totalActivitySum += that.getTotalActivitySum();
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String getId() {
        return id;
    }

    public double getAmountDoneToday() {
        return amountDoneToday;
    }

    public int getCurrentBuyOpenOrderAmount() {
        return currentBuyOpenOrderAmount;
    }

    public int getCurrentSellOpenOrderAmount() {
        return currentSellOpenOrderAmount;
    }

    public double getTotalActivitySum() {
        return totalActivitySum;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartAmount(double startAmount) {
        this.startAmount = startAmount;
    }

    public void setAmountDoneToday(double amountDoneToday) {
        this.amountDoneToday = amountDoneToday;
    }

    public void setCurrentBuyOpenOrderAmount(int currentBuyOpenOrderAmount) {
        this.currentBuyOpenOrderAmount = currentBuyOpenOrderAmount;
    }

    public void setCurrentSellOpenOrderAmount(int currentSellOpenOrderAmount) {
        this.currentSellOpenOrderAmount = currentSellOpenOrderAmount;
    }

    public void setTotalActivitySum(double totalActivitySum) {
        this.totalActivitySum = totalActivitySum;
    }

    @Override
    public String toString() {
        // Includes the instrument name only when an instrument is attached, so toString works on
        // positions without one.
        Instrument instrument = getInstrument();
        String tradableName = "";
        if( instrument != null ){
            tradableName = ", name=" + instrument.getName() + " ";
        }
        return "TradablePosition{" +
                "account='" + account + '\'' +
                ", id='" + id + '\'' +
                tradableName +
                ", startAmount=" + startAmount +
                ", amountDoneToday=" + amountDoneToday +
                ", currentBuyOpenOrderAmount=" + currentBuyOpenOrderAmount +
                ", currentSellOpenOrderAmount=" + currentSellOpenOrderAmount +
                ", totalActivitySum=" + totalActivitySum +
                '}';
    }

    /**
     * The copy has the core fields only and no instrument. It therefore equals this position only
     * when this one has no instrument either.
     */
    public TradablePosition tradablePositionClone() {
        return new TradablePosition(account, id, startAmount, amountDoneToday, currentBuyOpenOrderAmount, currentSellOpenOrderAmount, totalActivitySum);
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Example: start 100, done today 20, manual start 5 and manual done today -3 give 122.
     */
    @Override
    @Transient
    public double getTotalAmount() {
        return getStartAmount() + amountDoneToday + getManualStartAmount() + getManualAmountDoneToday();
    }

    @Transient
    public double getFixedStartAmount() {
        return getStartAmount() + getManualStartAmount();
    }

    @Transient
    public double getFixedAmountDoneToday() {
        return amountDoneToday + getManualAmountDoneToday();
    }

    @Transient
    public double getFixedActivitySum() {
        return getTotalActivitySum() + getManualTotalActivitySum();
    }

    /**
     * Folds the whole amount into amountDoneToday and zeroes startAmount, leaving the manual
     * fields untouched. With manual start 5 and manual done today 0, setTotalAmount(50) makes
     * getTotalAmount return 55.
     */
    @Override
    public void setTotalAmount(double amount) {
        amountDoneToday =  amount;
        startAmount = 0 ;
    }

    @Override
    @OneToOne(targetEntity = Instrument.class)
    public Instrument getInstrument(){
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public double getStartAmount() {
        return startAmount;
    }

    /**
     * Throws NullPointerException when no instrument is attached; the is-checks below behave the
     * same.
     */
    @Transient
    public TradableType getTradableType(){
        return instrument.getInstrumentIdentifier().getTradableType();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Transient
    public boolean isOption() {
        return getInstrument().isOption();
    }

    @Transient
    public boolean isStock() {
        return getInstrument().isStock();
    }

    @Transient
    public boolean isBond() {
        return getInstrument().isBond();
    }

    @Transient
    public boolean isForward() {
        return getInstrument().isForward();
    }

    @Transient
    public boolean isOTC() {
        return getInstrument().isOTC();
    }

    @Transient
    public boolean isTradable() {
        return getInstrument().isTradable();
    }

    /**
     * Open buy minus open sell order amount; for example, 30 and 10 give 20.
     */
    @Transient
    public int getOutstandingPosition() {
        return getCurrentBuyOpenOrderAmount() - getCurrentSellOpenOrderAmount();
    }

    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    /**
     * Returns null when no instrument is attached, unlike getTradableType; equals and hashCode
     * rely on this.
     */
    @Override
    @Transient
    public InstrumentIdentifier getInstrumentIdentifier() {
        if(instrument == null){
            return null;
        }
        return instrument.getInstrumentIdentifier();
    }


    /**
     * Throws ClassCastException when the identifier is not a TradableIdentifier.
     */
    @Transient
    public TradableIdentifier getTradableIdentifier() {
        return (TradableIdentifier) getInstrumentIdentifier();
    }

    /**
     * Uses getClass, so a subclass instance never equals a plain TradablePosition. Quantities are
     * ignored, so two snapshots of the same account and instrument compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TradablePosition that = (TradablePosition) o;

        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (getInstrumentIdentifier() != null ? !getInstrumentIdentifier().equals(that.getInstrumentIdentifier()) : that.getInstrumentIdentifier() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (getInstrumentIdentifier() != null ? getInstrumentIdentifier().hashCode() : 0);
        return result;
    }


    /**
     * Compares account, id, start, done today and activity sum but ignores open order amounts.
     * Throws NullPointerException when this position's account or id is null. The activity sum
     * uses Double.compare, which, unlike !=, treats NaN as equal to itself and distinguishes 0.0
     * from -0.0.
     */
    @Transient
    public boolean isSamePositionWithoutOutstanding(TradablePosition that) {
        if (that == null) return false;
        if (!account.equals(that.account)) return false;
        if (!id.equals(that.id)) return false;
        if( startAmount != that.startAmount) return false;
        if( amountDoneToday != that.amountDoneToday) return false;
        if( Double.compare(that.totalActivitySum, totalActivitySum) != 0 ) return false;
        return true;
    }

    public double getManualStartAmount() {
        return manualStartAmount;
    }

    public void setManualStartAmount(double manualStartAmount) {
        this.manualStartAmount = manualStartAmount;
    }

    public double getManualAmountDoneToday() {
        return manualAmountDoneToday;
    }

    public void setManualAmountDoneToday(double manualAmountDoneToday) {
        this.manualAmountDoneToday = manualAmountDoneToday;
    }

    public double getManualTotalActivitySum() {
        return manualTotalActivitySum;
    }

    public void setManualTotalActivitySum(double manualTotalActivitySum) {
        this.manualTotalActivitySum = manualTotalActivitySum;
    }

    public Boolean getNonTradablePosition() {
        return nonTradablePosition;
    }

    public void setNonTradablePosition(Boolean nonTradablePosition) {
        this.nonTradablePosition = nonTradablePosition;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }
}
