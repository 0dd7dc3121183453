/*
 * Refills the runner combo with only the runners whose type equals the runner type now selected; a
 * null type selection shows every runner.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.RunnerTypeEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GuardEditorRunnerTypeListener implements ActionListener {

    final GuardEditor guardEditor;

    GuardEditorRunnerTypeListener(GuardEditor guardEditor) {

        this.guardEditor = guardEditor;
    }

    public void actionPerformed(ActionEvent e) {
        RunnerTypeEntity selectedRTE = (RunnerTypeEntity) guardEditor.runnerTypes.getSelectedItem();
        // filter items
        guardEditor.runners.removeAllItems();
        for (RunnerEntity runnerEntity : guardEditor.runnerEntities) {
            if ((selectedRTE == null) || (runnerEntity.getRunnerType().equals(selectedRTE))) {
                guardEditor.runners.addItem(runnerEntity);
            }
        }
    }
}
