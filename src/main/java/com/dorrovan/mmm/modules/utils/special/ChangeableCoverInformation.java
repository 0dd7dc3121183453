/*
 * Empty interface that declares no methods, so implementing it adds no behavior.
 */
package com.dorrovan.mmm.modules.utils.special;

public interface ChangeableCoverInformation {
}
