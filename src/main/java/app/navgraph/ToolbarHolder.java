package app.navgraph;

import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;

import checks.Checks;

public final class ToolbarHolder {
    public final ESChatToolbarController toolbarController;

    /**
     * checkNotNullParameter runs before the controller is stored, reporting the name toolBarCtrl.
     */
    public ToolbarHolder(ESChatToolbarController toolBarCtrl) {
        super();
        Checks.checkNotNullParameter(toolBarCtrl, "toolBarCtrl");
        this.toolbarController = toolBarCtrl;
    }
}
