/*
 * Default table renderer that draws column 2 in bold 16-point black and draws column 0 as a single
 * shared panel holding a checkbox.
 */
package com.dorrovan.mmm.modules.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyCellRenderer extends DefaultTableCellRenderer {
    /**
     * Built on the first column-0 cell and reused for every row after that; the checkbox state is
     * never set from the cell value.
     */
    JPanel panel = null;
    JCheckBox checkBox = null;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component cellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The superclass call resets the font and foreground from the table on each call, so
        // column 2's bold styling does not carry over to other columns.
        final String fontName = super.getFont().getName();
        if (column == 2) {
            super.setFont(new Font(fontName, Font.BOLD, 16));
            super.setForeground(Color.black);
            return cellRendererComponent;
        }
        if (column == 0) {
            if (panel == null) {
                panel = new JPanel(new BorderLayout());
                checkBox = new JCheckBox();
                panel.add(checkBox);
                checkBox.setMargin(new Insets(0, 0, 0, 0));
            }
            return panel;
        }
        return cellRendererComponent;
    }
}
