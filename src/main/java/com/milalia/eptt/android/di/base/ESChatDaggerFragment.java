/*
 * Base Fragment for injected screens. onAttach runs CommonUtils.injectFragment on the fragment
 * before super.onAttach and wraps any failure in an IllegalStateException. Each getter reads its
 * public field and goes through throwUninitialized instead of returning null, so getters are only
 * usable once the field has been assigned. showToastMessage resolves a string resource and shows a
 * short toast, but only while the fragment has a context.
 */
package com.milalia.eptt.android.di.base;

import android.content.Context;

import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.android.viewState.AppViewStateManager;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

import dagger.android.HasAndroidInjector;
import app.orientation.OrientationManager;
import app.util.CommonUtils;

public abstract class ESChatDaggerFragment extends Fragment implements HasAndroidInjector {
    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

    /**
     * Unlike the other injected fields, this one has no checked getter. Code that reads it
     * directly gets null if it was never set.
     */
    public AppViewStateManager appViewStateManager;

    public DialogFactory dialogFactory;

    public ViewModelProvider.Factory viewModelFactory;

    public OrientationManager orientationManager;

    public UiTunables uiTunables;


    public final void showToastMessage(int stringId) {
        // getContext is null when the fragment is not attached. In that case nothing is shown and
        // no error is raised.
        Context ctx = getContext();

        if (ctx != null) {
            String message = getString(stringId);
            // Fails with the given label if the resolved string is null, before the toast is
            // attempted.
            CommonUtils.checkNotNullWithMessage(message, "getString(stringId)");
            FragmentActivityExtKt.showToast(ctx, message, Toast.LENGTH_SHORT);
        }

    }


    @Override
    public void onAttach(Context context) {
        CommonUtils.checkNotNullParam(context, "context");
        try {
            // Injection happens before super.onAttach, so the fields are ready once the superclass
            // attach logic runs.
            CommonUtils.injectFragment(this);
        } catch (Exception e) {
            // injection failures stop the attach
            throw new IllegalStateException("Fragment injection failed", e);
        }

        super.onAttach(context);
    }

    /**
     * The same guard pattern appears in every getter below. A null field goes to
     * throwUninitialized with the field's name, and throw null makes sure null is never returned.
     */
    public final DialogFactory getDialogFactory() {
        DialogFactory factory = this.dialogFactory;
        if (factory == null) {
            CommonUtils.throwUninitialized("dialogFactory");
            throw null;
        }
        return factory;
    }

    public final ViewModelProvider.Factory getViewModelFactory() {
        ViewModelProvider.Factory factory = this.viewModelFactory;
        if (factory == null) {
            CommonUtils.throwUninitialized("viewModelFactory");
            throw null;
        }
        return factory;
    }

    public final OrientationManager getOrientationManager() {
        OrientationManager manager = this.orientationManager;
        if (manager == null) {
            CommonUtils.throwUninitialized("orientationManager");
            throw null;
        }
        return manager;
    }

    public final UiTunables getUiTunables() {
        UiTunables tunables = this.uiTunables;
        if (tunables == null) {
            CommonUtils.throwUninitialized("uiTunables");
            throw null;
        }
        return tunables;
    }

    @Override
    public final AndroidInjector<Object> androidInjector() {
        DispatchingAndroidInjector<Object> injector = this.dispatchingAndroidInjector;
        if (injector == null) {
            CommonUtils.throwUninitialized("dispatchingAndroidInjector");
            throw null;
        }

        return injector;
    }
}
