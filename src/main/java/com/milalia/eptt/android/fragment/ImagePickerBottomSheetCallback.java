/*
 * Ties an ImagePickerFragment to the behaviour of its bottom sheet. The fragment is dismissed when
 * the sheet reaches the hidden state. While the sheet slides below its collapsed position, the
 * fragment's view fades in step with it.
 */
package com.milalia.eptt.android.fragment;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ImagePickerBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

  public final ImagePickerFragment fragment;

  public ImagePickerBottomSheetCallback(final ImagePickerFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onStateChanged(View bottomSheet, int newState) {
    // 5: the sheet has been hidden
    if (newState == 5) {
      this.fragment.dismiss();
    }
  }

  @Override
  public void onSlide(View bottomSheet, float slideOffset) {
    View view = this.fragment.getView();
    float opaque = ((float) 1);
    float v = opaque;
    // Offsets run from 0 at collapsed down to -1 at hidden, so alpha falls from 1 to 0; for
    // example -0.25 gives 0.75. An offset of 0 or more keeps the view fully opaque.
    if (slideOffset < 0.0f) {
      v += slideOffset;
    }
    if (view != null) view.setAlpha(v);
  }

}
