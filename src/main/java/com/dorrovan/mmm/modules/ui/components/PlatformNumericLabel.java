/*
 * Label that prints a float with exactly three decimals, optionally in a bold 18-point font and a
 * given color. It reads "000.000" until the first setValue.
 */
package com.dorrovan.mmm.modules.ui.components;

import java.awt.Color;
import java.awt.Font;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;

public class PlatformNumericLabel extends JLabel {
	
	private final NumberFormat formatter;
	
	private final static Font BIG_FONT = new Font("Arial", Font.BOLD, 18);
	public final static Color GREEN = new Color(51,102,0);
	public final static Color RED = new Color(204,0,51);
	public final static Color BLUE = new Color(0,51,255);
	public final static Color BLACK = new Color(0,0,0);

	public PlatformNumericLabel() {
		super("000.000");
		this.formatter = new DecimalFormat();
		// Equal minimum and maximum fix the fraction at three digits: 1.5f shows "1.500", 2.34567f
		// shows "2.346".
		this.formatter.setMaximumFractionDigits(3);
		this.formatter.setMinimumFractionDigits(3);
	}
	
	/**
	 * The color constructor also switches to the big font.
	 */
	public PlatformNumericLabel(Color color) {
		this();
		setBig();
		setColor(color);
	}

	public void setValue(float value) {
		this.setText(formatter.format(value));
	}
	
	/**
	 * Pads the integer part, e.g. 3 digits turns 7.5f into "007.500".
	 */
	public final void setMinimumIntegerDigits(int digitsCount) {
		this.formatter.setMinimumIntegerDigits(digitsCount);
		this.formatter.setRoundingMode(RoundingMode.HALF_EVEN);
	}
	
	public final void setColor(Color color) {
		this.setForeground(color);
	}
	
	public final void setBig() {
		this.setFont(BIG_FONT);
	}
	
}
