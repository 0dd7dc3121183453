package com.dorrovan.mmm.api.xetra.ets.templates;

/**
 * Marker type shared by the decoded notification templates. It declares no members.
 */
public interface XETSAM_Notification {
}
