/*
 * Connects SelectDayFragment's daysList to the LeanbackRecyclerView with id days_list, failing if
 * that view is missing or of another type; unbind nulls the field once and throws
 * IllegalStateException if called again.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

public class SelectDayFragment_ViewBinding implements Unbinder {
  public SelectDayFragment target;

  public SelectDayFragment_ViewBinding(SelectDayFragment target, View source) {
    this.target = target;

    target.daysList = Utils.findRequiredViewAsType(source, R.id.days_list, "field 'daysList'", LeanbackRecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectDayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.daysList = null;
  }
}
