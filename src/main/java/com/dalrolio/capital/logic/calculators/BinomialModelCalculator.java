/*
 * Prices options and their Greeks on a binomial tree whose up factor is e^(iv*sqrt(dt)) and whose
 * down factor is its inverse, with at most one discrete dividend. Every factory overload ends in
 * the protected constructor, which fixes the tree parameters. Option-based overloads read spot,
 * strike, rate and time from a StockOption, and dividend-list overloads pick a dividend by
 * comparing its ex-date with market time. The tree is built by BinomialModelUtils.calcOption:
 * levels 0 to 2 of the call and put trees are cached on first use and shared by price, delta,
 * theta and gamma, while rho and vega rebuild a bumped tree on every call.
 */
package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.dividend.StockDividendModel;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.List;

public class BinomialModelCalculator extends AbstractOptionsPriceCalculator
{
    /**
     * Read once when the class loads, so a later change to the property does not alter this
     * default.
     */
    public static final int DEFAULT_PERIODS = GlobalProperties.getInstance().getPeriodsForBinomialTreeCalculator();

    /**
     * The first four factors multiply as int to 86,400,000, which fits, and the long 365 then
     * widens the product to 31,536,000,000.
     */
    private static final long MILLS_IN_YEAR = 1000 * 60 * 60 * 24 * 365l;

    private double s;
    private double x;
    /**
     * Dividend amount, kept only when its time tao lies in (0, t]; otherwise zero.
     */
    private double q;
    /**
     * Discount factor e^(-r*tao) that brings the dividend to present value at the root.
     */
    private double qDisc;
    private int periods;
    /**
     * Number of whole steps before the ex-date, handed to calcOption together with the dividend.
     */
    final private int k;
    private double dt;
    /**
     * One-step up factor; d is its inverse and a is the one-step growth e^(r*dt).
     */
    private double u;
    private double d;
    private double a;
    /**
     * Levels 0 to 2 of the call tree, built lazily; row i holds the i+1 node values at step i, and
     * index 0 is the node with the most down moves.
     */
    private List<List<Double>> callTreeTop;
    private List<List<Double>> putTreeTop;

    public static BinomialModelCalculator createBinomialModelCalculator(StockOption option, double vol)
    {
        return createBinomialModelCalculator(option, vol, DEFAULT_PERIODS);
    }

    /**
     * Uses the strike group's market value as spot and applies no dividend.
     */
    public static BinomialModelCalculator createBinomialModelCalculator(StockOption option, double vol, int periods)
    {
        return createBinomialModelCalculator(option, option.getStrikeGroup().getMarketValue(), vol, null, periods);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(StockOption option, double s, double iv)
    {
        return createBinomialModelCalculator(option, s, iv, null, DEFAULT_PERIODS);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(StockOption option, double s, double iv, List<StockDividendModel> dividends)
    {
        return createBinomialModelCalculator(option, s, iv, dividends, DEFAULT_PERIODS);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(StockOption option, double s, double iv, List<StockDividendModel> dividends, int periods)
    {
        StrikeGroup sg = option.getStrikeGroup();
        OptionMonthSettings monthSettings = sg.getMonthSettings();
        // The strike value is already in index terms (StockOption.getStrikeValue), the spot's units.
        float x = option.getStrike().getStrikeValue();
        // Interest is stored in percent, so 5 becomes 0.05.
        float r = monthSettings.getInterest() / 100.0f;
        // Later compared with tao, which is measured in years.
        float t = (float) option.getStrike().getTimeToExpiration();
        return createBinomialModelCalculator(s, x, r, t, iv, dividends, periods);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(double s, double x, double r, double t, double iv)
    {
        return createBinomialModelCalculator(s, x, r, t, iv, DEFAULT_PERIODS);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(double s, double x, double r, double t, double iv, int periods)
    {
        // No dividend: q and tao are zero, so the constructor sets q to 0 and k to 0.
        return createBinomialModelCalculator(s, x, r, t, iv, 0.0d, 0.0d, periods);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(double s, double x, double r, double t, double iv, List<StockDividendModel> dividends)
    {
        return createBinomialModelCalculator(s, x, r, t, iv, dividends, DEFAULT_PERIODS);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(double s, double x, double r, double t, double iv, List<StockDividendModel> dividends, int periods)
    {
        // A null list prices with no dividend.
        if (dividends != null)
        {
            // The first approved dividend whose ex-date falls before expiration is used
            for (StockDividendModel dividend : dividends)
            {
                if (dividend != null && dividend.exDate != null && dividend.approved)
                {
                    // Years from current market time to the ex-date; an ex-date 73 days ahead
                    // gives tao = 73/365 = 0.2.
                    double tao = (dividend.exDate.getTime() - MarketTimeManager.instance.getMarketTime()) / (MILLS_IN_YEAR + 0.0d);
                    // Past ex-dates give tao <= 0 and are skipped, as are those after expiry; the
                    // loop returns on the first match, so later dividends are ignored even if they
                    // also qualify.
                    if (0 < tao && tao <= t)
                    {
                        return createBinomialModelCalculator(s, x, r, t, iv, dividend.value, tao, periods);
                    }
                }
            }
        }

        // With no qualifying dividend, the dividend-free tree is used.
        return createBinomialModelCalculator(s, x, r, t, iv, periods);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(double s, double x, double r, double t, double iv, double q, double tao)
    {
        return createBinomialModelCalculator(s, x, r, t, iv, q, tao, DEFAULT_PERIODS);
    }

    public static BinomialModelCalculator createBinomialModelCalculator(double s, double x, double r, double t, double iv, double q, double tao, int periods)
    {
        return new BinomialModelCalculator(s, x, r, t, iv, q, tao, periods);
    }

    /**
     * Fixes every tree parameter once; periods must be positive, since dt divides t by it.
     */
    protected BinomialModelCalculator(double s, double x, double r, double t, double iv, double q, double tao, int periods)
    {
        this.s = s;
        this.x = x;
        // Repeats the factory's window check, so a direct call with an out-of-range tao also
        // prices without a dividend.
        this.q = (0 < tao && tao <= t) ? q : 0.0d;
        qDisc = Math.exp(-r * tao);
        this.periods = periods;

        dt = t / periods;
        // Truncates: with dt = 0.01 and tao = 0.255, tao/dt is about 25.5, so k is 25.
        k = (int) (tao / dt); // k*dt<=tau

        // Because d is 1/u, an up move followed by a down move returns to the same price, so the
        // tree recombines.
        u = Math.exp(iv * Math.sqrt(dt));
        d = 1 / u;
        a = Math.exp(r * dt);
    }

    private List<List<Double>> calcTree(boolean isCall, int treeTopHeight)
    {
        // calculate the price of the option
        double p = (a - d) / (u - d);   // risk-neutral probability, should fall within [0,1]
        // The tree starts from spot less the present value of the dividend, which the nodes up to
        // the ex-date add back grown to their time.
        return BinomialModelUtils.calcOption(s - q * qDisc, x, u, d, p, a, q * qDisc, k, periods, isCall, treeTopHeight);
    }

    @Override
    public double callPrice()
    {
        // The first of price, delta, theta or gamma to run builds this tree and later calls reuse
        // it, so the pricing fields must stay unchanged after construction.
        if (callTreeTop == null)
        {
            callTreeTop =  calcTree(true, 2);
        }
        // The root node at level 0 is the option price.
        return callTreeTop.get(0).get(0);
    }

    @Override
    public double putPrice()
    {
        if (putTreeTop == null)
        {
            putTreeTop = calcTree(false, 2);
        }
        return putTreeTop.get(0).get(0);
    }

    @Override
    public double callDelta()
    {
        if (callTreeTop == null)
        {
            callTreeTop = calcTree(true, 2);
        }
        // Delta from the two level-1 nodes: their value difference over their spot difference, s*u
        // - s*d.
        return (callTreeTop.get(1).get(1) - callTreeTop.get(1).get(0)) / (s * (u - d));
    }

    @Override
    public double callTheta()
    {
        if (callTreeTop == null)
        {
            callTreeTop =calcTree(true, 2);
        }
        // The middle level-2 node sits at spot s again (u*d = 1) but two steps later, so the
        // difference over 2*dt estimates the change in value with time.
        return (callTreeTop.get(2).get(1) - callPrice()) / (2 * dt) / 365;   // Need to devide an additional 365 because the theta is 'per year', and we want to have per daily
    }

    @Override
    public double callRho()
    {
        double deltaR = 0.0001;      //1 basis point
        // Raising r by deltaR multiplies the one-step growth by e^(deltaR*dt), while u and d stay
        // unchanged.
        double fact = Math.exp(deltaR * dt);
        double p = (a * fact - d) / (u - d);
        // A full tree built on every call, not cached, so rho costs a whole extra pricing.
        double priceStar = BinomialModelUtils.calcOption(s - q * qDisc, x, u, d, p, a * fact, q * qDisc, k, periods, true);
        // Dividing by deltaR gives the change per unit of rate: a price rise of 0.002 gives 0.002
        // / 0.0001 / 100 = 0.2.
        return (priceStar - callPrice()) / deltaR / 100;   // 100 for 1% rho
    }

    @Override
    public double putDelta()
    {
        if (putTreeTop == null)
        {
            putTreeTop = calcTree(false, 2);
        }
        return (putTreeTop.get(1).get(1) - putTreeTop.get(1).get(0)) / (s * (u - d));
    }

    @Override
    public double putTheta()
    {
        if (putTreeTop == null)
        {
            putTreeTop = calcTree(false, 2);
        }
        return (putTreeTop.get(2).get(1) - putPrice()) / (2 * dt) / 365;  // Need to devide an additional 365 because the theta is 'per year', and we want to have per daily
    }

    @Override
    public double putRho()
    {
        double deltaR = 0.0001;         //1 basis point
        // Same rate bump as callRho, priced on the put side.
        double fact = Math.exp(deltaR * dt);
        double p = (a * fact - d) / (u - d);
        double priceStar = BinomialModelUtils.calcOption(s - q * qDisc, x, u, d, p, a * fact, q * qDisc, k, periods, false);
        return (priceStar - putPrice()) / deltaR / 100;   // 100 for 1% rho
    }

    @Override
    public double callVega()
    {
        double deltaV = 0.0001;        //1 basis point
        // fact shifts the volatility by deltaV: u*fact equals e^((iv+deltaV)*sqrt(dt)), and d/fact
        // is its inverse.
        double fact = Math.exp(deltaV * Math.sqrt(dt));
        // The probability is recomputed from the bumped up and down factors, with growth a
        // unchanged.
        double p = (a - d / fact) / (u * fact - d / fact);
        // Also a full, uncached tree on every call.
        double priceStar = BinomialModelUtils.calcOption(s - q * qDisc, x, u * fact, d / fact, p, a, q * qDisc, k, periods, true);
        return (priceStar - callPrice()) / deltaV / 100;   // 100 for 1% volatility
    }

    @Override
    public double putVega()
    {
        double deltaV = 0.0001;        //1 basis point
        // Same volatility bump as callVega, priced on the put side.
        double fact = Math.exp(deltaV * Math.sqrt(dt));
        double p = (a - d / fact) / (u * fact - d / fact);
        double priceStar = BinomialModelUtils.calcOption(s - q * qDisc, x, u * fact, d / fact, p, a, q * qDisc, k, periods, false);
        return (priceStar - putPrice()) / deltaV / 100;     // 100 for 1% volatility
    }

    @Override
    public double normalizedVega(double baseAssetMultiplier, float normalizeTo)
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }

    @Override
    public double callCharm()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }

    @Override
    public double putCharm()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }

    @Override
    public double putGamma()
    {
        // h is half the spread between the two outer level-2 spots, s*u*u and s*d*d.
        double h = s * (u * u - d * d) / 2;
        if (putTreeTop == null)
        {
            putTreeTop = calcTree(false, 2);
        }
        // Delta between the top and middle level-2 nodes, whose spots are s*u*u and s.
        double deltaU = (putTreeTop.get(2).get(2) - putTreeTop.get(2).get(1)) / (s * (u * u - 1));
        // Delta between the middle and bottom level-2 nodes, whose spots are s and s*d*d.
        double deltaD = (putTreeTop.get(2).get(1) - putTreeTop.get(2).get(0)) / (s * (1 - d * d));
        // Gamma is the change between the two deltas over the spot distance h.
        return (deltaU - deltaD) / h;
    }

    /**
     * Same level-2 finite difference as putGamma, taken on the call tree.
     */
    @Override
    public double callGamma()
    {
        double h = s * (u * u - d * d) / 2;
        if (callTreeTop == null)
        {
            callTreeTop = calcTree(true, 2);
        }
        double deltaU = (callTreeTop.get(2).get(2) - callTreeTop.get(2).get(1)) / (s * (u * u - 1));
        double deltaD = (callTreeTop.get(2).get(1) - callTreeTop.get(2).get(0)) / (s * (1 - d * d));
        return (deltaU - deltaD) / h;
    }

    @Override
    public double vanna()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }

    @Override
    public double vomma()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }
    @Override
    public double zomma()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }
    @Override
    public double ultima()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }
    @Override
    public double speed()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }
    @Override
    public double dvdt()
    {
        return 0;    //TODO: No idea to implement this in a binomialTree
    }
}
