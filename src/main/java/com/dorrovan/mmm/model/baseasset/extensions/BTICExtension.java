package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class BTICExtension {
    /**
     * Both fields are final, so a conversion pair is fixed once built; a different pairing needs a
     * new instance.
     */
    public final BaseAsset assetForConversion;
    public final BaseAsset assetForReference;

    //convert from assetForConversion (aka the converted asset) to assetForReference (aka the ticked asset)
    public BTICExtension(BaseAsset assetForConversion, BaseAsset assetForReference) {
        this.assetForConversion = assetForConversion;
        this.assetForReference = assetForReference;
    }

}
