/*
 * Base for D-pad fragments that holds a navigation object and a toolbar controller, each read
 * through a getter that fails fast when unset.
 */
package com.milalia.eptt.android.dpad.di;

import com.milalia.eptt.android.di.base.ESChatDaggerFragment;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.navigation.ESChatNavigation;

import kotlin.jvm.internal.Intrinsics;

public abstract class DpadBaseFragment extends ESChatDaggerFragment {
    public DpadBaseFragment() {
        super();
    }

    /**
     * Both getters throw UninitializedPropertyAccessException while their public field is null, so
     * the fields must be assigned before first use.
     */
    public final ESChatNavigation getNavigation() {
        ESChatNavigation navigation = this.navigation;
        if (navigation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigation");
        }

        return navigation;
    }

    public ESChatNavigation navigation;

    public final ESChatToolbarController getToolbarController() {
        ESChatToolbarController toolbarController = this.toolbarController;
        if (toolbarController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarController");
        }

        return toolbarController;
    }

    public ESChatToolbarController toolbarController;
}
