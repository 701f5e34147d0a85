/*
 * Routes a click to one of two ActivationFragment actions, chosen by the type given at
 * construction. Type 0 builds an exit dialog bound to the fragment and shows it through the
 * fragment's dialog factory. Any other type hands the click to the fragment's provision-button
 * handler.
 */
package com.milalia.eptt.android.fragment;

import android.view.View;

import app.util.CommonUtils;

public final class ActivationClickListener implements View.OnClickListener {

  public final ActivationFragment fragment;
  public final int type;

  public ActivationClickListener(final ActivationFragment fragment, int type) {
    this.type = type;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // Only 0 is matched explicitly, so any other value, such as 1 or 7, falls to the default
    // branch and starts provisioning.
    switch (type) {
      case 0:
        final ActivationFragment fragment = this.fragment;
        final int defaultValue = ActivationFragment.DEFAULT_STATE;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        ActivationFragment$displayExitDialog$1 exitDialog = new ActivationFragment$displayExitDialog$1(fragment);
        fragment.getDialogFactory().show(exitDialog);
        return;

      default :
        final ActivationFragment fragment2 = this.fragment;
        final int i = ActivationFragment.DEFAULT_STATE;
        CommonUtils.checkNotNullParam(fragment2, "this$0");
        fragment2.handleProvisionButtonClick();
        return;
    }
  }

}
