/*
 * Label that shows or hides a panel on mouse release, switches between collapse and expand icons,
 * and tells registered listeners the panel's new visibility. It starts with the collapse icon,
 * which matches a panel that begins visible.
 */
package com.dalrolio.capital.ui;

import com.google.common.collect.Lists;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollapseExpandLabel extends JLabel {
	public static final String VISIBLE_EVENT = "visible";
	private static final Icon COLLAPSE_ICON = IconUtil.getIcon("images/collapse.png");
	private static final Icon EXPAND_ICON = IconUtil.getIcon("images/expand.png");

	public interface CollapseExpandListener {
		void handleCollapseExpand(boolean visible);
	}

	private final List<CollapseExpandListener> listeners = Lists.newArrayList();

	public CollapseExpandLabel(final JPanel panel) {
		setOpaque(true);
		setIcon(COLLAPSE_ICON);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// shouldCollapse is the state before toggling: when true the panel is hidden and
				// listeners receive false. When collapsing the icon changes before listeners run;
				// when expanding, listeners run first.
				boolean shouldCollapse = panel.isVisible();
				panel.setVisible(!shouldCollapse);
				if (shouldCollapse) {
					setIcon(EXPAND_ICON);
					notifyListeners(!shouldCollapse);
				} else {
					notifyListeners(!shouldCollapse);
					setIcon(COLLAPSE_ICON);
				}
			}
		});
	}

	public void addListener(CollapseExpandListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CollapseExpandListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	private void notifyListeners(boolean visible) {
		for (CollapseExpandListener listener : listeners) {
			listener.handleCollapseExpand(visible);
		}
	}
}
