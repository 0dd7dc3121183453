/*
 * Read-only table model with one column over the given account list. The list is held by
 * reference, so the row count follows its current size.
 */
package com.dorrovan.mmm.modules.ui;

import com.dalrolio.capital.model.entity.refactor.Account;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the accounts: one row per account, showing its number.
 */
class AccountModel extends AbstractTableModel {

    private final List<Account> accountList;

    AccountModel(List<Account> accountList) {
        this.accountList = accountList;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getRowCount() {
        return accountList.size();
    }

    @Override
    public String getColumnName(int col) {
        return "Account";
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The column index is ignored because the model has only one column.
        return accountList.get(row).getAccountNumber();
    }
}
