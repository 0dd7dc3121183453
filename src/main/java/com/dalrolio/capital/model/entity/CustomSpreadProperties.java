/*
 * Describes a spread of one or more weighted main futures legs against one secondary future, built
 * from a semicolon-separated configuration string. parse splits the text into entries and reads
 * the main legs from each entry's parenthesised group. It reads the secondary asset id, month,
 * constant and step from the fields after that group, and resolves asset ids through
 * BaseAssetUtils. The constructor then derives tickRatio from the base assets of the secondary leg
 * and the first main leg. All fields are public and final.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.tradabledescription.FutureDescription;
import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class CustomSpreadProperties {
    private static final Logger log = Logger.getLogger(CustomSpreadProperties.class);
    /**
     * mainTradables and mainMultipliers are parallel arrays, so index i of one is weighted by
     * index i of the other.
     */
    public final TradableDescription[] mainTradables;
    public final float[] mainMultipliers;
    public final TradableDescription secondaryTradable;
    public final float constant;
    public final float tickRatio;
    public final float step;

    /**
     * mainTradables must hold at least one element, and only element 0 feeds tickRatio. A base-32
     * step strategy replaces the money multiplier with 1000 on either side, so a base-32 secondary
     * against a main multiplier of 50 gives 1000/50 = 20.
     */
    public CustomSpreadProperties(TradableDescription[] mainTradables, float[] mainMultipliers, TradableDescription secondaryTradable, float constant, float step) {
        this.mainTradables = mainTradables;
        this.mainMultipliers = mainMultipliers;
        this.secondaryTradable = secondaryTradable;
        this.constant = constant;

        float multSecondary = secondaryTradable.getBaseAsset().getFuturesMoneyMultiplier();
        if(secondaryTradable.getBaseAsset().getFuturesStepStrategy().isBase32()) {
            multSecondary = 1000;
        }
        float multMain = mainTradables[0].getBaseAsset().getFuturesMoneyMultiplier();
        if(mainTradables[0].getBaseAsset().getFuturesStepStrategy().isBase32()) {
            multMain = 1000;
        }
        this.tickRatio = multSecondary/multMain;
        this.step = step;
    }

    /**
     * Any failure, including null text, is caught and logged, and the returned list holds only the
     * entries parsed before it. An empty string gives an empty list. With isNew false, every main
     * leg uses the first asset id. With isNew true, each later month/multiplier pair is preceded
     * by its own asset id.
     */
    public static List<CustomSpreadProperties> parse(String propertiesText, boolean isNew) {
        List<CustomSpreadProperties> properties = new ArrayList<CustomSpreadProperties>();
        try {
            if (!"".equals(propertiesText)) {
                for (String propertiesStr : propertiesText.split(";")) {
                    // Drops one wrapping character at each end of the entry, such as the braces in
                    // main's examples.
                    String props = propertiesStr.substring(1, propertiesStr.length() - 1);
                    // (main legs),secondary asset id,secondary month,constant,step
                    int mainEndIndex = props.indexOf(")");
                    // Starts at 1 to skip the opening parenthesis.
                    String mainLegProps = props.substring(1,mainEndIndex);

                    // The +2 skips the closing parenthesis and the comma after it; fields beyond
                    // the fourth are ignored.
                    String[] split = props.substring(mainEndIndex + 2).split(",");
                    List<TradableDescription> mainAssets = new ArrayList<TradableDescription>();
                    List<Float> multipliers = new ArrayList<Float>();
                    String[] mainLegSplit = mainLegProps.split(",");
                    BaseAsset asset = BaseAssetUtils.getBaseAssetByPegasusId(Integer.parseInt(mainLegSplit[0]));
                    // In the old format "41,0,1.9,1,2", asset 41 gets month 0 with weight 1.9 and
                    // month 1 with weight 2.
                    for(int i=1;i<mainLegSplit.length;i+=2) {
                        int monthIndex = Integer.parseInt(mainLegSplit[i]);
                        float mult = Float.parseFloat(mainLegSplit[i+1]);
                        mainAssets.add(new FutureDescription(asset, monthIndex));
                        multipliers.add(mult);
                        // In the new format "41,0,1.9,40,1,2", the first pass reads month 0 and
                        // 1.9 for asset 41. It then takes 40 as the next asset and bumps i to 2,
                        // so the loop's +2 lands on month 1 and multiplier 2.
                        if(isNew && i+2<mainLegSplit.length) {
                            asset = BaseAssetUtils.getBaseAssetByPegasusId(Integer.parseInt(mainLegSplit[i+2]));
                            i++;
                        }
                    }
                    BaseAsset secondaryAsset = BaseAssetUtils.getBaseAssetByPegasusId(Integer.parseInt(split[0]));
                    int monthIndex = Integer.parseInt(split[1]);
                    FutureDescription secondaryTradable = new FutureDescription(secondaryAsset, monthIndex);
                    TradableDescription[] mainAssetsArr = mainAssets.toArray(new TradableDescription[mainAssets.size()]);
                    // Unboxes the multipliers in list order so they stay aligned with
                    // mainAssetsArr.
                    float[] multipliersArr = new float[multipliers.size()];
                    int index = 0;
                    for(Float multiplier : multipliers) {
                        multipliersArr[index] = multiplier;
                        index++;
                    }
                    properties.add(new CustomSpreadProperties(mainAssetsArr, multipliersArr, secondaryTradable, Float.parseFloat(split[2]), Float.parseFloat(split[3])));
                }
            }
        } catch (Exception e) {
            log.error("Could not parse customSpreadProperties", e);
        }
        return properties;
    }

    /**
     * Both entries give two main legs on months 0 and 1 against asset 40 month 0, with constant 97
     * and step 0.01. The old one uses asset 41 for both legs, while the new one uses asset 40 for
     * the second leg.
     */
    public static void main(String[] args) {
        List<CustomSpreadProperties> list = parse("{(41,0,1.9,1,2),40,0,97,0.01,1}", false);
        for(CustomSpreadProperties spreadProperties : list) {
            System.out.println("old: "+spreadProperties);
        }
        list = parse("{(41,0,1.9,40,1,2),40,0,97,0.01,1}", true);
        for(CustomSpreadProperties spreadProperties : list) {
            System.out.println("new: "+spreadProperties);
        }
    }


    @Override
    public String toString() {
        return "CustomSpreadProperties{" +
                "mainTradables=" + Arrays.toString(mainTradables) +
                ", mainMultipliers=" + Arrays.toString(mainMultipliers) +
                ", secondaryTradable=" + secondaryTradable +
                ", constant=" + constant +
                ", tickRatio=" + tickRatio +
                ", step=" + step +
                '}';
    }
}
