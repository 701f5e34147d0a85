/*
 * Shows the legal notices screen. It inflates a data-bound layout with a toolbar, keeps that
 * binding for the life of its view, and gives the toolbar a title and a navigation listener. The
 * binding is assigned in onCreateView and read through getBinding by the later callbacks, so
 * onViewCreated and onDestroyView depend on onCreateView having run first. The options menu is
 * emptied, and the toolbar is hidden when the UI tunables ask for it.
 */
package com.milalia.eptt.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.binding.AbstractToolbarBinding;
import app.contacts.SwitchClickListener;
import app.util.CommonUtils;

import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class LegalNoticesFragment extends BaseFragment {
  public static final int DEFAULT_STATE;

  static {
    DEFAULT_STATE = 0;
  }

  /**
   * Null until onCreateView runs; it is reassigned each time a new view is created.
   */
  public AbstractToolbarBinding binding;

  /**
   * If the binding has not yet been assigned, control goes to throwUninitialized and then throws,
   * so this never returns null.
   */
  public final AbstractToolbarBinding getBinding() {
    AbstractToolbarBinding binding = this.binding;
    if (binding == null) {
      CommonUtils.throwUninitialized("binding");
      throw null;
    }
    return binding;
  }

  public LegalNoticesFragment() {
    super(ViewState.LegalViewState.INSTANCE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    CommonUtils.checkNotNullParam(inflater, "inflater");
    // attachToRoot is false because the container only supplies layout parameters; the fragment
    // manager attaches the returned root itself.
    AbstractToolbarBinding inflated = (AbstractToolbarBinding) DataBindingUtil.inflate(inflater,
            R.layout.legal_notices, container, false);
    CommonUtils.checkNotNullWithMessage(inflated, "inflate(inflater, container, false)");
    binding = inflated;

    FragmentActivity activity = getActivity();
    if (activity != null) {
      // Only an AppCompatActivity host takes the toolbar and shows the up arrow. The title and the
      // navigation listener are set for any host.
      AppCompatActivity compatActivity = activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
      if (compatActivity != null) {
        compatActivity.setSupportActionBar(getBinding().toolbar);
      }
      getBinding().toolbar.setTitle(getString(R.string.about_legalNotices));
      if (compatActivity != null) {
        ActionBar actionBar = compatActivity.getSupportActionBar();
        if (actionBar != null) {
          actionBar.setDisplayHomeAsUpEnabled(true);
        }
      }
      getBinding().toolbar.setNavigationOnClickListener(new SwitchClickListener(this, 4));
    } else {
      // With no host activity, the toolbar keeps its layout defaults, and the root view is still
      // returned.
      Debugger.w("LNF", "configureToolBar skip");
    }

    return getBinding().getRoot();
  }

  @Override
  public void onDestroyView() {
    // The binding is used before super.onDestroyView() runs, so it must still be assigned at this
    // point.
    getBinding().unbind();
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    CommonUtils.checkNotNullParam(view, "view");
    // The toolbar is read from the binding, which onCreateView has already assigned by the time
    // this callback runs.
    if (getUiTunables().isToolbarHidden()) {
      Toolbar toolbar = getBinding().toolbar;
      CommonUtils.checkNotNullWithMessage(toolbar, "binding.toolbar");
      // hide top toolbar
      CommonUtils.setGone(toolbar);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    CommonUtils.checkNotNullParam(menu, "menu");
    CommonUtils.checkNotNullParam(inflater, "inflater");
    // remove all menu items
    menu.clear();
  }
}
