/*
 * Rebuilds the guard settings panel when triggered. It reads the runner selected in the editor's
 * runner combo, loads that runner's properties into the editor, swaps out the old panel, builds a
 * new read-write GuardUI and revalidates. Nothing changes when no runner is selected.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.settings.RunnerEntity;
import com.intellij.uiDesigner.core.GridConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jdesktop.beansbinding.AutoBinding;

class GuardEditorGuardUIRefreshListener implements ActionListener {

    final GuardEditor guardEditor;

    GuardEditorGuardUIRefreshListener(GuardEditor guardEditor) {

        this.guardEditor = guardEditor;
    }

    public void actionPerformed(ActionEvent e) {
        RunnerEntity runnerEntity = (RunnerEntity) guardEditor.runners.getSelectedItem();
        if (runnerEntity != null) {
            // Must run before the GuardUI is built, because the settings fields passed to it are
            // read from the editor after this call.
            guardEditor.getPropertiesFromRunner(runnerEntity);

            if (guardEditor.guardUI != null) {
                // Removing the previous panel first keeps only one guard panel in the tabs panel's
                // single grid cell.
                guardEditor.tabsPanel.remove(guardEditor.guardUI.getMainPanel());
            }


            // The persist list is a fresh one that is not kept, so entities the panel queues there
            // are not collected here.
            guardEditor.guardUI = new GuardUI(guardEditor.stockOptionLowLevelSettings,
                    guardEditor.stockLowLevelSettings,
                    guardEditor.futuresLowLevelSettings,
                    null,
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    new ArrayList<Object>());
            JPanel panel = guardEditor.guardUI.getMainPanel();
            guardEditor.tabsPanel.add(panel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    null,
                    new Dimension(200, 200),
                    null,
                    0,
                    false));

            guardEditor.tabsPanel.revalidate();
        }
    }
}
