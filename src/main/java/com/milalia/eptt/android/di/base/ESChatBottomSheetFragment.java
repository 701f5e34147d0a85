/*
 * Base bottom-sheet dialog fragment that has itself injected on attach and gives child components
 * its dispatching injector through HasAndroidInjector. Injection runs before super.onAttach. Any
 * exception from it is rethrown as an IllegalStateException that names the concrete class.
 */
package com.milalia.eptt.android.di.base;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

import dagger.android.HasAndroidInjector;
import app.util.CommonUtils;

public abstract class ESChatBottomSheetFragment extends BottomSheetDialogFragment implements HasAndroidInjector {
    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

    @Override
    public void onAttach(Context context) {
        CommonUtils.checkNotNullParam(context, "context");
        try {
            // Runs before super.onAttach, so injected fields are set before the rest of the attach
            // lifecycle runs.
            CommonUtils.injectFragment(this);
        } catch (Exception e) {
            // injection failures are propagated to the caller
            throw new IllegalStateException("Failed to inject " + getClass().getName(), e);
        }
        super.onAttach(context);
    }

    @Override
    public final AndroidInjector<Object> androidInjector() {
        DispatchingAndroidInjector<Object> injector = this.dispatchingAndroidInjector;
        if (injector == null) {
            // If throwUninitialized returns instead of throwing, the throw null below raises a
            // NullPointerException, so null is never returned.
            CommonUtils.throwUninitialized("dispatchingAndroidInjector");
            throw null;
        }
        return injector;
    }
}
