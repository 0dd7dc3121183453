/*
 * Builds Glazed Lists table models from bean classes whose getters carry @TableProperty.
 * createTableFormat collects the annotated properties and places each name, title and editable
 * flag at the index given by the annotation's column number. It then wraps these arrays in a
 * GlazedTableFormat. bind uses that format to build a model over the source list and installs it
 * on the JTable, replacing the table's current model.
 */
package com.dorrovan.mmm.utils.bindings;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.EventTableModel;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class GlazedListTableModelFactory {

    public static <T> void bind(JTable table, EventList<T> source, Class<T> elementType) {
        GlazedTableFormat<T> format = createTableFormat(elementType);
        EventTableModel<T> model = format.createTableModel(source);
        table.setModel(model);
    }

    public static <T> GlazedTableFormat<T> createTableFormat(Class<T> type) {
        Collection<TableEntry> entries = new ArrayList<TableEntry>();
        PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(type);
        for (PropertyDescriptor propertyDescriptor : descriptors) {
            // Only annotations on getters are read here, so a @TableProperty placed on a field is
            // not picked up by this method.
            TableProperty annotation = propertyDescriptor.getReadMethod().getAnnotation(TableProperty.class);
            if (annotation != null) {
                entries.add(new TableEntry(annotation.column(), propertyDescriptor.getName(),propertyDescriptor.getPropertyType(),
                        annotation.title(), annotation.editable()));
            }
        }
        // The arrays are sized by the number of annotated properties, so column numbers must run
        // from 0 to n-1 with no gaps. For example, two properties with columns 0 and 2 fail with
        // an ArrayIndexOutOfBoundsException at index 2. A duplicate column number overwrites the
        // earlier entry and leaves another slot null.
        String[] names = new String[entries.size()];
        String[] titles = new String[entries.size()];
        boolean[] editables = new boolean[entries.size()];
        // Entries are collected in descriptor order, but each one is written at its own column
        // index, so the final column order comes only from the annotations.
        for (TableEntry entry : entries) {
            names[entry.getColumn()] = entry.getName();
            titles[entry.getColumn()] = entry.getTitle();
            editables[entry.getColumn()] = entry.isEditable();
        }
        if (names.length != entries.size()) {
            throw new RuntimeException("Error creating table binding for type " + type.getName() + ". You probably got the column " +
                    "numbers wrong in your @TableProperty annotations.");
        }
        try {
            return new GlazedTableFormat<T>(type, names, titles, editables);
        } catch (Exception e) {
            // Any failure while building the format is rethrown with the bean type's name
            // attached.
            throw new RuntimeException("Error creating table binding for type " + type.getName(), e);
        }
    }

    private static class TableEntry {
        private final Integer column;
        private final String name;
        private final Class<?>type;
        private final String title;
        private final boolean editable;

        private TableEntry(Integer column, String name, Class<?> type, String title, boolean editable) {
            this.column = column;
            this.name = name;
            this.type = type;
            this.title = title;
            this.editable = editable;
        }

        public Integer getColumn() {
            return column;
        }

        public String getName() {
            return name;
        }

        public Class<?> getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public boolean isEditable() {
            return editable;
        }
    }
}
