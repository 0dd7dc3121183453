/*
 * Groups a primary mini base asset with two lists of further base assets, and both lists start
 * empty.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiniExtension {
    public BaseAsset miniBaseAsset;
    public List<BaseAsset> additionalMiniBaseAssets = new ArrayList<BaseAsset>();
    public List<BaseAsset> swapNotesMiniBaseAssets = new ArrayList<BaseAsset>();

    public MiniExtension(BaseAsset ba, BaseAsset... additionalMiniBaseAssets) {
        this.miniBaseAsset = ba;
        // The varargs assets are appended in order, so a call with no extra arguments leaves the
        // list empty; the swap notes list is not filled here.
        Collections.addAll(this.additionalMiniBaseAssets, additionalMiniBaseAssets);
    }
}
