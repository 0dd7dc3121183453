/*
 * Combines a bean table format with tracking of changes inside the list's elements. The
 * constructor builds one bean connector for the listed property names. Every model from
 * createTableModel reuses that connector and wraps the source in an ObservableElementList, so
 * property change events fired by elements update their rows.
 */
package com.dorrovan.mmm.utils.bindings;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.impl.beans.BeanTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import org.jetbrains.annotations.NotNull;

public class GlazedTableFormat<T> extends BeanTableFormat<T> {

    private final ObservableElementList.Connector<T> connector;

    public GlazedTableFormat(@NotNull Class<T> beanClass, @NotNull String[] propertyNames, @NotNull String[] columnLabels, boolean[] editable) {
        super(beanClass, propertyNames, columnLabels, editable);
        connector = GlazedLists.beanConnector(beanClass, true, propertyNames);
    }

    public EventTableModel<T> createTableModel(EventList<T> source) {
        ObservableElementList<T> eventList = new ObservableElementList<T>(source, connector);
        return new EventTableModel<T>(eventList, this);
    }
}
