/*
 * Marker interface with no methods, implemented by the notification parsers.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

public interface ETSAM_Notification {
}
