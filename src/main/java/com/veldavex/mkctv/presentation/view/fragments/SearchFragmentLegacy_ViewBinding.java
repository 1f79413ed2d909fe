/*
 * Fills SearchFragmentLegacy's channelSpacing with a pixel size read from the bound view's
 * resources; no views are looked up, so unbind has nothing to clear.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.veldavex.mkctv.R;

public class SearchFragmentLegacy_ViewBinding implements Unbinder {

  @Deprecated
  public SearchFragmentLegacy_ViewBinding(SearchFragmentLegacy target, View source) {
    Context context = source.getContext();
    Resources res = context.getResources();
    target.channelSpacing = res.getDimensionPixelSize(R.dimen.channel_list_view_item_spacing);
  }

  @Override
  public void unbind() {
  }
}
