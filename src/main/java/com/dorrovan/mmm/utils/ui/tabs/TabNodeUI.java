/*
 * When selected, records its id as the controller's visible panel. Ids come from the controller's
 * shared counter, so the first node built gets 0 and counts as visible before any selection.
 */
package com.dorrovan.mmm.utils.ui.tabs;

public class TabNodeUI implements Tab{
    public final TabbedUIVisibilityController visibilityController;
    public final int id;

    public TabNodeUI(TabbedUIVisibilityController visibilityController) {
        this.visibilityController = visibilityController;
        id = visibilityController.idGenerator.getAndIncrement();
    }

    @Override
    public void selected() {
        visibilityController.setVisiblePanel(id);
    }

    public boolean isVisible(){
        return visibilityController.isVisible(id);
    }
}
