/*
 * Contract for a module that exposes a named Swing panel and paints its main panel with a given
 * background colour.
 */
package com.dorrovan.mmm.modules.basket;

import java.awt.Color;

import javax.swing.JPanel;

public interface uiControllable {
	
	void paintMainPanelWild(Color selectedBackground) ;
	
 	JPanel getGenericPanel() ;
	String getPanelName() ;


}
