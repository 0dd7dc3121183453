/*
 * Derives table columns from a bean class's annotated getters and binds a JTable to an observable
 * list of such beans. createTableColumns reads every property descriptor, keeps only those whose
 * getter carries TableProperty, and sorts them by the annotation's column number. bindTable then
 * adds one column binding for each entry, using its type, title and editable flag, and only then
 * activates the binding.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dorrovan.mmm.utils.bindings.TableProperty;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Beans Binding Library stuff
 */
public class TableBinder {

    public static <T> void bindTable(JTable jTable, ObservableCopyOnWriteArrayList<T> joinData, Class<T> clazz) {
        // READ_WRITE carries list changes into the table and also carries table edits back into
        // the list elements.
        JTableBinding<T, List<T>, JTable> jTableBinding =
                SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, joinData, jTable);
        List<TableColumn> tableColumns = createTableColumns(clazz);
        for (TableColumn tableColumn : tableColumns) {
            Property property = new BeanProperty(tableColumn.getPropertyDescriptor(), tableColumn.isEditable());
            jTableBinding.addColumnBinding(property).
                    setColumnClass(tableColumn.getType()).
                    setColumnName(tableColumn.getTitle()).
                    setEditable(tableColumn.isEditable());
        }
        // All column bindings are added first; the table starts tracking the list only once bind()
        // runs.
        jTableBinding.bind();
    }

    public static <T> List<TableColumn> createTableColumns(Class<T> clazz) {
        List<TableColumn> tableColumns = new ArrayList<TableColumn>();
        PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(clazz);
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            Method getter = propertyDescriptor.getReadMethod();
            // Properties whose getter lacks the annotation are skipped, so the inherited class
            // property never becomes a column unless annotated.
            TableProperty tableProperty = getter.getAnnotation(TableProperty.class);
            if (tableProperty != null) {
                tableColumns.add(new TableColumn(propertyDescriptor, tableProperty));
            }
        }
        // Orders by the annotation's column value. For example, annotations 2, 0, 1 come out as 0,
        // 1, 2, which sets the JTable column order. Collections.sort is stable, so ties keep the
        // order the descriptors were returned in.
        Collections.sort(tableColumns);
        return tableColumns;
    }

    /**
     * Immutable snapshot of one annotated property: its descriptor, the annotation's values and
     * its accessor methods, compared by column number.
     */
    private static class TableColumn implements Comparable<TableColumn> {
        /**
         * Boxed so that compareTo can delegate to Integer.compareTo.
         */
        private final Integer column;
        private final String name;
        private final Class<?> type;
        private final String title;
        private final boolean editable;
        private final PropertyDescriptor propertyDescriptor;

        /**
         * getWriteMethod returns null when the bean has no setter, so setterMethod can be null for
         * a read-only property.
         */
        private final Method getterMethod;
        private final Method setterMethod;

        private TableColumn(PropertyDescriptor propertyDescriptor, TableProperty tableProperty) {
            this.propertyDescriptor = propertyDescriptor;
            this.column = tableProperty.column();
            this.name = propertyDescriptor.getName();
            this.type = propertyDescriptor.getPropertyType();
            this.title = tableProperty.title();
            this.editable = tableProperty.editable();
            this.getterMethod = propertyDescriptor.getReadMethod();
            this.setterMethod = propertyDescriptor.getWriteMethod();
        }

        public int compareTo(TableColumn o) {
            return this.column.compareTo(o.getColumn());
        }

        public PropertyDescriptor getPropertyDescriptor() {
            return propertyDescriptor;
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

        public Method getGetterMethod() {
            return getterMethod;
        }

        public Method getSetterMethod() {
            return setterMethod;
        }
    }

}
