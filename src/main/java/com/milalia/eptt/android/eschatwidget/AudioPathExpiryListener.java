package com.milalia.eptt.android.eschatwidget;

import com.milalia.eptt.android.adapter.AudioPathListAdapter;

import app.audio3.AbstractEventBase;

import kotlin.jvm.internal.Intrinsics;

import app.viewmodel.AudioPathViewModel;

/**
 *  Updates the audio path list when an audio path expires.
 */
public final class AudioPathExpiryListener extends AbstractEventBase {

    public final AudioPathWidgetFragment fragment;

    public AudioPathExpiryListener(AudioPathWidgetFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Copies the adapter's entries into the view model as the active paths (the fragment's
     * onDataChanged). Throws UninitializedPropertyAccessException if the fragment's viewAdapter is
     * not set yet.
     */
    @Override
    public void expired() {
        this.fragment.onDataChanged();
    }
}
