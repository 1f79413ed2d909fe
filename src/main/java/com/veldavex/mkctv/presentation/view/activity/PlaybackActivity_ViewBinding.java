/*
 * Binds PlaybackActivity's content field to the window's content frame and clears it on unbind; a
 * second unbind throws because the target is already null.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PlaybackActivity_ViewBinding implements Unbinder {
  public PlaybackActivity target;

  public PlaybackActivity_ViewBinding(PlaybackActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredView(source, android.R.id.content, "field 'content'");
  }

  @Override
  public void unbind() {
    PlaybackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
