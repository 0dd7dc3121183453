/*
 * Gives the highlighter an index holder in which TA25 weighs only stock "1111", through a context
 * whose getIndexesAndWeights is overridden. It then prepares cell (0,0) of a one-row table whose
 * Id column holds "2222". The cell is expected to be blue, so the highlighter must judge the row
 * by its id in column 1 while column 0 is being prepared.
 */
package com.dorrovan.mmm.modules.ui.Highlighters;

import com.dalrolio.capital.model.entity.Index;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewStocksInIndexBalanceHighlighterTest {

    @Test
    public void firstColumnOfANewStockRowIsHighlightedBeforeColumnOneIsPainted() {
        final IndexesAndWeights indexesAndWeights = new IndexesAndWeights(null);
        indexesAndWeights.addIndex(new Index(TABaseAsset.TA25, "TA25", 1f, "TA25"));
        indexesAndWeights.setWeight(TABaseAsset.TA25, "1111", 1f);
        NewStockModuleContext moduleContext = new NewStockModuleContext(null, null) {
            @Override
            public IndexesAndWeights getIndexesAndWeights() {
                return indexesAndWeights;
            }
        };
        JXTable table = new JXTable(new DefaultTableModel(new Object[][]{{"new stock", "2222"}}, new Object[]{"Name", "Id"}));
        table.setHighlighters(new NewStocksInIndexBalanceHighlighter(moduleContext));

        // A table paints a row left to right, so column 0 comes before column 1.
        Component cell = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);

        // JXTable.prepareRenderer applies the table's highlighters, so the background read here is
        // the highlighted one.
        assertEquals(Color.BLUE, cell.getBackground());
    }
}
