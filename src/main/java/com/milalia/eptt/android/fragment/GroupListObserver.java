/*
 * One LiveData observer for GroupListFragment, whose behaviour is fixed by the type passed in.
 * Type 0 receives a group entry, logs the view model's currently selected group id and name, and
 * then applies the entry to the fragment. Any other type receives a group-call-started flag. When
 * that flag is true, it collapses the fragment's search menu item if one exists, handing over a
 * callback that forwards query changes back to the fragment.
 */
package com.milalia.eptt.android.fragment;

import android.view.MenuItem;

import androidx.lifecycle.Observer;

import app.util.CommonUtils;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

public final class GroupListObserver implements Observer {

  public final GroupListFragment fragment;
  public final int type;

  public GroupListObserver(final GroupListFragment fragment, int type) {
    this.type = type;
    this.fragment = fragment;
  }

  @Override
  public void onChanged(Object o) {

    switch(type) {
      case 0: {
        final GroupListFragment fragment = this.fragment;
        // The cast assumes a type-0 observer is attached to a stream of GroupList.Entry values;
        // any other value type throws ClassCastException here.
        final GroupList.Entry entry = (GroupList.Entry) o;
        final GroupListFragment.Companion companion = GroupListFragment.Companion;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        StringBuilder sb = new StringBuilder();
        sb.append("onViewCreated viewModel.selectedGroup id=");
        // The logged id and name come from the view model's live value, not from the entry just
        // received. Each read is null-checked, so a missing selection logs "id=null name=null".
        GroupList.Entry selectedForId = fragment.getViewModel().getSelectedGroupLive().getValue();

        final Integer id = selectedForId == null ? null : Integer.valueOf(selectedForId.id);
        sb.append(id).append(" name=");
        final GroupList.Entry selectedForName = fragment.getViewModel().getSelectedGroupLive().getValue();
        final String name = selectedForName != null ? selectedForName.name : null;

        final String message = sb.append(name).toString();
        Debugger.s("GLF", message);
        CommonUtils.checkNotNullWithMessage(entry, "it");
        fragment.selectGroupEntry(entry);

      } break;
      default: {
        final GroupListFragment fragment = this.fragment;
        final Boolean grpCallStarted = (Boolean) o;
        final GroupListFragment.Companion companion = GroupListFragment.Companion;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        CommonUtils.checkNotNullWithMessage(grpCallStarted, "grpCallStarted");
        // A false flag does nothing.
        if (grpCallStarted) {
          Debugger.i("GLF", "observeGrpCallStarted");
          MenuItem menuItem = fragment.getSearchItem();
          if (menuItem != null) {
            // The lambda forwards query and timeout to queryTextChange and returns Unit, as the
            // Kotlin function type expects.
            fragment.collapseSearchView(menuItem, (query, timeout) -> {
              fragment.queryTextChange(query, timeout);
              return kotlin.Unit.INSTANCE;
            });
          }
        }
      } break;

    }

  }

}
