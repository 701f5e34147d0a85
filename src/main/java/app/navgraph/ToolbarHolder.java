package app.navgraph;

import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;

import app.util.CommonUtils;

public final class ToolbarHolder {
    public final ESChatToolbarController toolbarController;

    /**
     * checkNotNullParam runs before the controller is stored, reporting the name toolBarCtrl.
     */
    public ToolbarHolder(ESChatToolbarController toolBarCtrl) {
        super();
        CommonUtils.checkNotNullParam(toolBarCtrl, "toolBarCtrl");
        this.toolbarController = toolBarCtrl;
    }
}
