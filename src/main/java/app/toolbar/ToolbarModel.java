/*
 * Holds the CoreFacade passed in, checked by CommonUtils.checkNotNullParam, and a mutable toolbar
 * UI handler that is null until assigned.
 */
package app.toolbar;

import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;

import app.call3.CoreFacade;
import app.util.CommonUtils;

public final class ToolbarModel {
    public final CoreFacade commonUseCase;
    public ESChatToolbarController.ToolbarUiHandler toolbarListener;

    public ToolbarModel(CoreFacade commonUseCase) {
        CommonUtils.checkNotNullParam(commonUseCase, "commonUseCase");
        this.commonUseCase = commonUseCase;
    }
}
