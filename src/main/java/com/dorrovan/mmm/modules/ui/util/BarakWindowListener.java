package com.dorrovan.mmm.modules.ui.util;

import java.awt.event.WindowAdapter;

/**
 * Window listener whose methods do nothing, so a caller overrides only the events it handles.
 */
public abstract class BarakWindowListener extends WindowAdapter {
}
