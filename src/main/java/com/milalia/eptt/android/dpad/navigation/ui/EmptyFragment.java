package com.milalia.eptt.android.dpad.navigation.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.BaseRootBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * EmptyFragment is a blank Fragment showing an empty layout.
 */
public final class EmptyFragment extends Fragment {
    public EmptyFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        BaseRootBinding binding = BaseRootBinding.inflate(inflater, container,  false);
        this.binding = binding;
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Throws if onCreateView never ran, since binding is only set there. unbind() runs before
        // super.onDestroyView.
        BaseRootBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        binding.unbind();
        super.onDestroyView();
    }

    public BaseRootBinding binding;
}
