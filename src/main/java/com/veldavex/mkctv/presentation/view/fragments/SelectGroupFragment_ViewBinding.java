/*
 * Connects SelectGroupFragment's groupsList to the LeanbackRecyclerView with id groups_list,
 * failing if that view is missing or of another type; unbind nulls the field and drops the target,
 * so calling it a second time throws IllegalStateException.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

public class SelectGroupFragment_ViewBinding implements Unbinder {
  public SelectGroupFragment target;

  public SelectGroupFragment_ViewBinding(SelectGroupFragment target, View source) {
    this.target = target;

    target.groupsList = Utils.findRequiredViewAsType(source, R.id.groups_list, "field 'groupsList'", LeanbackRecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupsList = null;
  }
}
