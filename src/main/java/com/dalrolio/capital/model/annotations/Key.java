/*
 * Runtime-visible marker for fields, applied here to fields such as Asset.name,
 * BaseAssetWrapper.innerAsset and StockAsset.stockStringID.
 */
package com.dalrolio.capital.model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
}
