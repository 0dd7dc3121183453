/*
 * Shared Arial fonts at 12, 14 and 16 points, a few named RGB colors, and the background color
 * that both change highlighters flash on updated labels.
 */
package com.dalrolio.capital.ui;

import java.awt.Color;
import java.awt.Font;

public class UiConstants {
	public static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 12);
	/**
	 * Derived from DEFAULT_FONT, so it stays Arial at 12 points but bold.
	 */
	public static final Font BOLD_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);
	public static final Font MEDIUM_FONT = new Font("Arial", Font.BOLD, 14);
	public static final Font BIG_FONT = new Font("Arial", Font.BOLD, 16);


	public static final Color GREEN = new Color(51, 102, 0);
	public static final Color RED = new Color(204, 0, 51);
	public static final Color BLUE = new Color(0, 51, 255);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color DARK_GREY = new Color(122, 122, 122);

	public static final Color CHANGE_HIGHLIGHTING_BACKGROUND_COLOR = new Color(245, 251, 99);

}
