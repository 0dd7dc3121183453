package com.dorrovan.mmm.utils.bindings;

import java.util.List;

import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * The Class BarakTableBinding.
 *
 * @param <T> the generic type
 */
public class BarakTableBinding<T>
{

    /** The table binding. */
    private final JTableBinding<T, List<T>, JTable> tableBinding;

    /**
     * Instantiates a new barak table binding.
     *
     * @param jTable the j table
     * @param list the list
     * @param updateStrategy the update strategy
     */
    public BarakTableBinding(final JTable jTable, final List<T> list, final AutoBinding.UpdateStrategy updateStrategy)
    {
        // The binding follows the given list and strategy but does nothing until bind() is called.
        tableBinding = SwingBindings.createJTableBinding(updateStrategy, list, jTable);
    }

    /**
     * Adds the column.
     *
     * @param <P> the generic type
     * @param propertyType the property type
     * @param propertyName the property name
     * @return the j table binding. column binding
     */
    public <P> JTableBinding.ColumnBinding addColumn(final Class<P> propertyType, final String propertyName)
    {
        // The property type is passed both as the value type and as a third argument to
        // BarakBeanProperty.create.
        final BarakBeanProperty<P, T> bpName = BarakBeanProperty.create(propertyType, propertyName, propertyType);
        final JTableBinding.ColumnBinding columnBinding = tableBinding.addColumnBinding(bpName);
        // Derives the header from the camel-case property name: "lastTradePrice" becomes "Last
        // Trade Price".
        columnBinding.setColumnName(StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(propertyName), " ")));
        columnBinding.setColumnClass(propertyType);
        // Every column added here is read-only regardless of the property's setter.
        columnBinding.setEditable(false);
        return columnBinding;
    }

    /**
     * Bind.
     */
    public void bind()
    {
        // Columns must be added before this call.
        tableBinding.bind();
    }

}
