/*
 * Offers an account picker when the email field of an EmailSupportFragment gains focus while the
 * email is still empty. The GET_ACCOUNTS permission decides the path. If it is granted, the picker
 * opens at once. Otherwise a rationale dialog is shown for that permission, with an
 * AccountsPermissionRequestAction bound to the fragment as its callback.
 */
package com.milalia.eptt.android.fragment;

import android.content.Context;
import android.view.View;

import app.permission.PermissionUtils;
import app.util.CommonUtils;

public final class EmailSupportFocusListener implements View.OnFocusChangeListener {

  public final EmailSupportFragment fragment;

  public EmailSupportFocusListener(final EmailSupportFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {

    EmailSupportFragment fragment = this.fragment;
    int defaultValue = EmailSupportFragment.NO_FLAGS;
    CommonUtils.checkNotNullParam(fragment, "this$0");
    // Losing focus does nothing, and so does gaining it while the field already holds text.
    if (hasFocus && fragment.isEmailEmpty()) {
      Context context = fragment.requireContext();
      String accountsPerm = "android.permission.GET_ACCOUNTS";
      boolean hasPermission = PermissionUtils.isPermissionGranted(context, accountsPerm);
      if (hasPermission) {
        fragment.openAccountPicker();
      } else {
        AccountsPermissionRequestAction callback = new AccountsPermissionRequestAction(fragment);
        fragment.getPermissionFactory().showPermissionsRationaleDialog(new String[]{accountsPerm}, callback);
      }
    }

  }

}
