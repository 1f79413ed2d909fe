/*
 * Search screen that applies the TV theme before inflating its layout and, as a row click
 * listener, opens playback at the clicked position.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.network.cache.ViewUtils;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;
import com.google.android.exoplayer2.util.Util;

public class SearchActivity extends FragmentActivity implements LeanbackRecyclerView.OnItemClickListener {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before setContentView so the inflated views pick it up.
    ViewUtils.applyTvTheme(this);
    setContentView(R.layout.activity_search);
  }

  /**
   * Only playlist_position is passed; unlike the guide, no group_position is sent. The activity
   * then finishes so back skips it.
   */
  @Override
  public void onItemClick(View view, int position) {
    Intent intent = new Intent(SearchActivity.this, PlaybackActivity.class);
    intent.putExtra("playlist_position", position);
    startActivity(intent);
    // transition will animate the return backward animation for previous Activity
    if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      finishAfterTransition();
    } else {
      finish();
    }
  }
}
