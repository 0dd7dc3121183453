/*
 * Saves the runner selected in the editor's runner combo by handing it to saveRunner, passing a
 * null selection through unchanged.
 */
package com.dorrovan.mmm.modules.ui.guards;

import com.dalrolio.capital.settings.RunnerEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GuardEditorSaveRunnerListener implements ActionListener {

    final GuardEditor guardEditor;

    GuardEditorSaveRunnerListener(GuardEditor guardEditor) {

        this.guardEditor = guardEditor;
    }

    public void actionPerformed(ActionEvent e) {
        RunnerEntity runnerEntity = (RunnerEntity) guardEditor.runners.getSelectedItem();
        guardEditor.saveRunner(runnerEntity);
    }

}
