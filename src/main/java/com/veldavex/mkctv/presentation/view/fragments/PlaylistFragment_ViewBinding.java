/*
 * Binds a PlaylistFragment's views and layout values from an inflated view tree. The constructor
 * looks up each required view by id, casting it to the field's type, then reads the pixel
 * dimensions and the two group-name strings from the resources of the view's own context. unbind
 * nulls only the view fields and forgets the target, so it can run once: a second call finds
 * target null and throws IllegalStateException. The dimensions and strings stay set on the
 * fragment after unbinding.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;
import com.veldavex.mkctv.presentation.view.custom.HorizontalLeanbackRecyclerView;

public class PlaylistFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment again; null once unbind has run, which is how
   * repeated unbinding is detected.
   */
  public PlaylistFragment target;

  public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or the view is not of the given
    // class; the quoted field name only labels that error.
    target.playlistView = Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'playlistView'", LeanbackRecyclerView.class);
    target.container = Utils.findRequiredView(source, R.id.listContainer, "field 'container'");
    target.groupsRecyclerView = Utils.findRequiredViewAsType(source, R.id.groupsRecyclerView, "field 'groupsRecyclerView'", HorizontalLeanbackRecyclerView.class);
    target.groupsListViewContainer = Utils.findRequiredView(source, R.id.groupsContainer, "field 'groupsListViewContainer'");
    target.programInfoPane = Utils.findRequiredView(source, R.id.program_info_pane, "field 'programInfoPane'");
    target.programTitle = Utils.findRequiredViewAsType(source, R.id.program_title, "field 'programTitle'", TextView.class);
    target.programHours = Utils.findRequiredViewAsType(source, R.id.program_hours, "field 'programHours'", TextView.class);
    target.programIcon = Utils.findRequiredViewAsType(source, R.id.program_icon, "field 'programIcon'", ImageView.class);
    target.programProgress = Utils.findRequiredViewAsType(source, R.id.program_progress, "field 'programProgress'", ProgressBar.class);
    target.notificationPane = Utils.findRequiredView(source, R.id.loading_notification, "field 'notificationPane'");
    target.notificationMessage = Utils.findRequiredViewAsType(source, R.id.loading_notification_message, "field 'notificationMessage'", TextView.class);
    target.channelPlaying = Utils.findRequiredViewAsType(source, R.id.channel_playing, "field 'channelPlaying'", TextView.class);

    // Resources come from the bound view's context, so values resolve for that context's
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize turns the dimension into a whole number of pixels, so these fields
    // hold ready-to-use pixel counts.
    target.channelItemHeight = res.getDimensionPixelSize(R.dimen.channel_list_view_item_height);
    target.channelItemMarginBottom = res.getDimensionPixelSize(R.dimen.channel_list_view_item_marginBottom);
    target.channelSpacing = res.getDimensionPixelSize(R.dimen.channel_list_view_item_spacing);
    target.groupsSpacing = res.getDimensionPixelSize(R.dimen.groups_spacing);
    target.groupsSpacingLarge = res.getDimensionPixelSize(R.dimen.groups_spacing_large);
    target.favoritesGroup = res.getString(R.string.favorites);
    target.allChannelsGroup = res.getString(R.string.all_channels);
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so the guard above trips on any later call.
    this.target = null;

    // Only view references are released here; the int and String fields set from resources are
    // left as they are.
    target.playlistView = null;
    target.container = null;
    target.groupsRecyclerView = null;
    target.groupsListViewContainer = null;
    target.programInfoPane = null;
    target.programTitle = null;
    target.programHours = null;
    target.programIcon = null;
    target.programProgress = null;
    target.notificationPane = null;
    target.notificationMessage = null;
    target.channelPlaying = null;
  }
}
