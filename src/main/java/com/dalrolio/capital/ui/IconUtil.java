/*
 * Loads each classpath icon once and caches it in a static map, so repeated lookups of one path,
 * like the collapse and expand icons, return the same instance.
 */
package com.dalrolio.capital.ui;

import com.dalrolio.capital.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtil {
	private static final Map<String, Icon> iconsCache = new HashMap<>();

	private IconUtil() {
	}

	public static Icon getIcon(String classpath) {
		Icon icon = iconsCache.get(classpath);
		if (icon == null) {
			icon = new ImageIcon(ResourceUtil.readURLFromClasspath(classpath));
			iconsCache.put(classpath, icon);
		}
		return icon;
	}
}
