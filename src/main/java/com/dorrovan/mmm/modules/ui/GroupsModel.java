/*
 * Swing table model that shows one row per TradableGroup from a list it shares with its caller.
 * Each cell read looks up the group's month settings and base asset through LoginHelper, so the
 * table always shows their current values. Columns 5 to 8 (expiration date, days, local and
 * foreign interest) can be edited. Those edits are written straight into the month settings
 * object. Interest edits first pass through checkChange, which can refuse a large jump.
 */
package com.dorrovan.mmm.modules.ui;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

class GroupsModel extends AbstractTableModel {

    /**
     * Used only to report which month and asset failed while formatting the expiration date.
     */
    private static final Logger log = Logger.getLogger(GroupsModel.class);


    /**
     * Stores the caller's list itself, not a copy, so entries the caller adds later are what
     * getRowCount and getValueAt read.
     */
    GroupsModel(List<TradableGroup> tradableGroupList) {
        this.tradableGroupList = tradableGroupList;
    }

    private final List<TradableGroup> tradableGroupList;

    /**
     * The order of these names fixes the column indices used by getValueAt, setValueAt and
     * isCellEditable; inserting a name shifts all of them.
     */
    final private String[] columnNames = new String[]{"Active",
            "Type",
            "Index",
            "BaseAsset",
            "Month",
            "Expiration Date",
            "Days",
            "Local interest",
            "Foreign interest"};

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return tradableGroupList.size();
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Returns null for the whole row when either lookup is missing, and the string NO_DATA for a
     * row past the list end or an unknown column.
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (row < tradableGroupList.size()) {
            final TradableGroup tradableGroup = tradableGroupList.get(row);
            OptionMonthSettings monthSettings = LoginHelper.getMonthSettings(tradableGroup);
            BaseAsset baseAsset = LoginHelper.getBaseAsset(tradableGroup);
            if (monthSettings == null || baseAsset == null) {
                return null;
            }
            switch (col) {
                case 0:
                    // Active is a constant true; nothing writes it and isCellEditable refuses
                    // column 0.
                    return true;
                case 1:
                    return tradableGroup.getTradableType().getTheName();
                case 2:
                    return monthSettings.getIndex();
                case 3:
                    return baseAsset.getHebName();
                case 4:
                    return monthSettings.getMonth();
                case 5:
                    // If formatting throws NullPointerException, the month index and asset name
                    // are logged and the exception is rethrown to the table.
                    try {
                        return DateUtils.dateToString(monthSettings.getExpirationDate(), "dd/MM/yyyy");
                    } catch (NullPointerException e) {
                        log.error("*****Problem with month " + monthSettings.getIndex() + " of " + baseAsset.getName());
                        throw e;
                    }
                case 6:
                    return monthSettings.getDaysToExpiration();
                case 7:
                    return monthSettings.getShortInterest();
                case 8:
                    return monthSettings.getLongInterest();
                default:
                    break;
            }
        }
        return "NO_DATA";
    }

    /**
     * Edits the row's month settings in place and fires no table event; a value that fails to
     * parse returns early, leaving the old value, and columns other than 5 to 8 have no effect.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final TradableGroup tradableGroup = tradableGroupList.get(rowIndex);
        MonthSettingsImpl monthSettings = LoginHelper.getMonthSettings(tradableGroup);
        if (monthSettings == null) {
            return;
        }

        if (columnIndex == 5) {
            try {
                final Date newExpDate = DateUtils.stringToDate("dd/MM/yyyy", aValue.toString());
                // Math.floor rounds the day difference down, so 2.9 counts as 2 and -0.5 as -1;
                // the days counter is shifted by this amount, not recalculated.
                final int daysDiff = (int) Math.floor(DateUtils.calcDayDiffBetweenDates(monthSettings.getExpirationDate().getTime(), newExpDate.getTime()));
                monthSettings.setExpirationDate(newExpDate);
                monthSettings.setDaysToExpiration(monthSettings.getDaysToExpiration() + daysDiff);
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (columnIndex == 6) {
            try {
                // Integer parse only: input such as 12.5 or an empty string throws
                // NumberFormatException and the edit is dropped.
                monthSettings.setDaysToExpiration(new Integer(aValue.toString()));
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (columnIndex == 7) {
            try {
                monthSettings.setShortInterest(checkChange(monthSettings.getShortInterest(), new Float(aValue.toString())));
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (columnIndex == 8) {
            try {
                monthSettings.setLongInterest(checkChange(monthSettings.getLongInterest(), new Float(aValue.toString())));
            } catch (NumberFormatException e) {
                return;
            }
        }


    }

    /**
     * Returns val unless oldVal is nonzero and differs from it by more than 3, in which case a
     * dialog is shown and oldVal is kept. For example, old 2.5 and new 6.0 differ by 3.5 and are
     * refused, while old 2.5 and new 5.5 differ by 3.0 and are accepted. An old value of 0 accepts
     * any new value.
     */
    private Float checkChange(float oldVal, Float val) {
        if ((oldVal != 0 && Math.abs(oldVal - val) > 3)) {
            JOptionPane.showMessageDialog(null, "can't confitm the change");
            return oldVal;
        }
        return val;
    }


    /**
     * Only columns 5 to 8 are editable, which matches the branches in setValueAt; any other index,
     * including an out-of-range one, returns false.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case 0: // Active
                return false;
            case 1: // Type
                return false;
            case 2: // Index
                return false;
            case 3: // BaseAsset
                return false;
            case 4: // Month
                return false;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
        }
        return false;
    }


}
