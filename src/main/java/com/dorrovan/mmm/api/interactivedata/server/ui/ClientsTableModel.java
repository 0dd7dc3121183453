package com.dorrovan.mmm.api.interactivedata.server.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over a list of ClientRow: row number, client address and queue size. The caller
 * edits the list from getClients and fires the change itself.
 */
public class ClientsTableModel extends AbstractTableModel {
    private static final String[] columnNames = {"#", "Client", "Queue Size"};

    private final List<ClientRow> clients = new ArrayList<ClientRow>();

    public List<ClientRow> getClients() {
        // The live list, not a copy; edits must be followed by a fire call, made on the Swing
        // event thread.
        return clients;
    }

    @Override
    public int getRowCount() {
        return clients.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        // Throws for a column outside 0 to 2.
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ClientRow row = clients.get(rowIndex);
        switch (columnIndex) {
            case 0: return row.id;
            case 1: return row.name;
            // Any column other than 0 and 1 returns the queue size.
            default: return row.queueSize;
        }
    }
}
