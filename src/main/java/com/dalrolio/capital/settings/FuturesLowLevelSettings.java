/*
 * Stores futures guard settings as a joined PlatformSetting subclass: a price tolerance that
 * starts at 150, and an eagerly loaded collection of OutStandingPosition rows.
 * decorateBaseAssetWithFuturesGuardSettings walks that collection and copies each position's
 * limits onto guard objects of the BaseAsset it resolves to. It either edits that asset's own
 * guards or builds one shared object for a group of up to three assets. Running it again
 * overwrites single-asset guards in place but attaches new objects for groups.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name= "futureslowlevelsettings")
@PrimaryKeyJoinColumn(name="superClassId")
public class FuturesLowLevelSettings extends PlatformSetting {
    private Collection <OutStandingPosition> outstandingPositions;
    private Float diffFromLast = 150f;




    /**
     * The OutStandingPosition side owns this relation through its futuresSettings property, so
     * each element must refer back to this object for the link to be stored. Eager fetching fills
     * the collection when the settings load, and every operation, deletion included, cascades to
     * the positions.
     */
    @OneToMany (cascade=CascadeType.ALL, mappedBy="futuresSettings", fetch=FetchType.EAGER)
    public Collection<OutStandingPosition> getOutstandingPositions() {
        return outstandingPositions;
    }

    public void setOutstandingPositions(Collection<OutStandingPosition> maxOutStandingPositions) {
        this.outstandingPositions = maxOutStandingPositions;
    }


    @Basic
    public Float getDiffFromLast() {
        return diffFromLast;
    }

    public void setDiffFromLast(Float diffFromLast) {
        this.diffFromLast = diffFromLast;
    }



    public void decorateBaseAssetWithFuturesGuardSettings() {

        // A null collection makes the method do nothing, and a position whose base asset does not
        // resolve is skipped. When two positions name the same asset, the later one in iteration
        // order wins.
        if (outstandingPositions != null) {
            for (OutStandingPosition maxOutStandingPosition : outstandingPositions) {
                BaseAsset baseAsset = maxOutStandingPosition.getBaseAssetInstance();
                if (baseAsset != null) {

                    if (maxOutStandingPosition.isMultipleOutstandingPosition() == false) {


                        // The asset's existing guards object is changed in place, so the asset
                        // must already have one. Null max, single-order, long and short limits
                        // become 0, and the max is rounded to the nearest whole number, so 12.5
                        // becomes 13. The other five values are copied with no zero default.
                        BaseAssetGuardsExt guardsExt = baseAsset.getGuardsExt();
                        guardsExt.futMaxOutstanding = Math.round(maxOutStandingPosition.getMax() != null ? maxOutStandingPosition.getMax() : 0);
                        guardsExt.futMaxSingleOrder = maxOutStandingPosition.getMaxSingleOrder() != null ? maxOutStandingPosition.getMaxSingleOrder() : 0;
                        guardsExt.futMaxLongPos = maxOutStandingPosition.getMaxLongPos() != null ? maxOutStandingPosition.getMaxLongPos() : 0;
                        guardsExt.futMaxShortPos = maxOutStandingPosition.getMaxShortPos() != null ? maxOutStandingPosition.getMaxShortPos() : 0;
                        guardsExt.diffFromLastInPrice = maxOutStandingPosition.getDiffFromLastInPrice();
                        guardsExt.diffFromFVSpreads = maxOutStandingPosition.getDiffFromFVSpreads();
                        guardsExt.maxNetPosition = maxOutStandingPosition.getMaxNetPosition();
                        guardsExt.maxLongPosPerFuture = maxOutStandingPosition.getMaxLongPosPerFuture();
                        guardsExt.maxShortPosPerFuture = maxOutStandingPosition.getMaxShortPosPerFuture();
                    }
                    else {
                        // One new guards object is shared by the main asset and up to two
                        // additional assets, so all of them hold the same instance and see any
                        // later change to it. It gets the same defaults and rounding as the
                        // single-asset branch.
                        BaseAssetGuardsExt multipleGuardsExt = new BaseAssetGuardsExt();
                        multipleGuardsExt.futMaxOutstanding = Math.round(maxOutStandingPosition.getMax() != null ? maxOutStandingPosition.getMax() : 0);
                        multipleGuardsExt.futMaxSingleOrder = maxOutStandingPosition.getMaxSingleOrder() != null ? maxOutStandingPosition.getMaxSingleOrder() : 0;
                        multipleGuardsExt.futMaxLongPos = maxOutStandingPosition.getMaxLongPos() != null ? maxOutStandingPosition.getMaxLongPos() : 0;
                        multipleGuardsExt.futMaxShortPos = maxOutStandingPosition.getMaxShortPos() != null ? maxOutStandingPosition.getMaxShortPos() : 0;
                        multipleGuardsExt.diffFromLastInPrice = maxOutStandingPosition.getDiffFromLastInPrice();
                        multipleGuardsExt.diffFromFVSpreads = maxOutStandingPosition.getDiffFromFVSpreads();
                        multipleGuardsExt.maxNetPosition = maxOutStandingPosition.getMaxNetPosition();
                        multipleGuardsExt.maxLongPosPerFuture = maxOutStandingPosition.getMaxLongPosPerFuture();
                        multipleGuardsExt.maxShortPosPerFuture = maxOutStandingPosition.getMaxShortPosPerFuture();

                        multipleGuardsExt.mainBaseAsset = baseAsset;
                        baseAsset.setMultipleGuardsExt(multipleGuardsExt);

                        // An additional asset that does not resolve is left out, and the matching
                        // field of the shared object stays unset.
                        BaseAsset additionalBaseAsset1 = maxOutStandingPosition.getAdditionalBaseAsset1Instance();
                        if (additionalBaseAsset1 != null) {
                            multipleGuardsExt.additionalBaseAsset1 = additionalBaseAsset1;
                            additionalBaseAsset1.setMultipleGuardsExt(multipleGuardsExt);
                        }

                        BaseAsset additionalBaseAsset2 = maxOutStandingPosition.getAdditionalBaseAsset2Instance();
                        if (additionalBaseAsset2 != null) {
                            multipleGuardsExt.additionalBaseAsset2 = additionalBaseAsset2;
                            additionalBaseAsset2.setMultipleGuardsExt(multipleGuardsExt);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // A null or empty collection gives an empty string. Each position is followed by a
        // newline, so two positions printing as A and B give "A\nB\n".
        String toString = "";
        if (this.outstandingPositions == null) {
            return toString;
        }
        for (OutStandingPosition outStandingPosition : this.outstandingPositions) {
            toString += outStandingPosition.toString() + "\n";
        }
        return toString;
    }
}
