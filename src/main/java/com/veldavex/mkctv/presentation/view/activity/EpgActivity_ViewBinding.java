/*
 * Connects EpgActivity's view fields to the views of its layout and loads its colors and pixel
 * dimensions; ButterKnife.bind constructs it with the activity and the activity's decor view. Each
 * lookup names its field in the error text, so a missing or wrongly typed id makes the bind fail.
 * unbind reverses only the view assignments and may be called once.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

public class EpgActivity_ViewBinding implements Unbinder {
  /**
   * unbind clears this, and null marks a binding that was already released.
   */
  public EpgActivity target;

  public EpgActivity_ViewBinding(EpgActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent under source. The AsType variants also check
    // the class, so the view with epg_recycler_view must be a LeanbackRecyclerView.
    target.content = Utils.findRequiredView(source, R.id.epg_content, "field 'content'");
    target.headerCurrentDate = Utils.findRequiredViewAsType(source, R.id.epg_current_date, "field 'headerCurrentDate'", TextView.class);
    target.epgRecyclerView = Utils.findRequiredViewAsType(source, R.id.epg_recycler_view, "field 'epgRecyclerView'", LeanbackRecyclerView.class);
    target.header = Utils.findRequiredView(source, R.id.epg_head, "field 'header'");
    target.timeIndicator = Utils.findRequiredView(source, R.id.epg_time_indicator, "field 'timeIndicator'");
    target.firstTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_1, "field 'firstTimeSegment'", TextView.class);
    target.secondTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_2, "field 'secondTimeSegment'", TextView.class);
    target.thirdTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_3, "field 'thirdTimeSegment'", TextView.class);
    target.fourthTimeSegment = Utils.findRequiredViewAsType(source, R.id.epg_time_segment_4, "field 'fourthTimeSegment'", TextView.class);
    target.currentProgramLogo = Utils.findRequiredViewAsType(source, R.id.epg_header_program_logo, "field 'currentProgramLogo'", ImageView.class);
    target.currentProgramTitle = Utils.findRequiredViewAsType(source, R.id.epg_header_program_title, "field 'currentProgramTitle'", TextView.class);
    target.currentProgramDesc = Utils.findRequiredViewAsType(source, R.id.epg_header_program_description, "field 'currentProgramDesc'", TextView.class);
    target.channelFilter = Utils.findRequiredView(source, R.id.channel_filter, "field 'channelFilter'");
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", TextView.class);
    target.channelFilterText = Utils.findRequiredViewAsType(source, R.id.channel_filter_text, "field 'channelFilterText'", TextView.class);
    target.featuredImage = Utils.findRequiredViewAsType(source, R.id.featured_image, "field 'featuredImage'", ImageView.class);
    target.programDuration = Utils.findRequiredViewAsType(source, R.id.epg_header_program_duration, "field 'programDuration'", TextView.class);
    target.currentChannel = Utils.findRequiredViewAsType(source, R.id.epg_header_program_channel_name, "field 'currentChannel'", TextView.class);
    target.timesHeader = Utils.findRequiredView(source, R.id.times_header, "field 'timesHeader'");
    target.prevIntervalButton = Utils.findRequiredView(source, R.id.interval_prev, "field 'prevIntervalButton'");
    target.nextIntervalButton = Utils.findRequiredView(source, R.id.interval_next, "field 'nextIntervalButton'");

    // Colors go through ContextCompat so the same call works on every API level.
    // getDimensionPixelSize returns dimensions converted to whole pixels.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.tvWhiteColor = ContextCompat.getColor(context, R.color.lb_tv_white);
    target.primaryColor = ContextCompat.getColor(context, R.color.primary);
    target.channelRowHeight = res.getDimensionPixelSize(R.dimen.guide_channel_row_height);
    target.epgSpacing = res.getDimensionPixelSize(R.dimen.guide_spacing);
    target.headerSpacing = res.getDimensionPixelSize(R.dimen.guide_header_spacing);
  }

  /**
   * Throws on a second call because target is already null. Only the view references are cleared;
   * the color and dimension ints stay on the activity.
   */
  @Override
  public void unbind() {
    EpgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.headerCurrentDate = null;
    target.epgRecyclerView = null;
    target.header = null;
    target.timeIndicator = null;
    target.firstTimeSegment = null;
    target.secondTimeSegment = null;
    target.thirdTimeSegment = null;
    target.fourthTimeSegment = null;
    target.currentProgramLogo = null;
    target.currentProgramTitle = null;
    target.currentProgramDesc = null;
    target.channelFilter = null;
    target.datePicker = null;
    target.channelFilterText = null;
    target.featuredImage = null;
    target.programDuration = null;
    target.currentChannel = null;
    target.timesHeader = null;
    target.prevIntervalButton = null;
    target.nextIntervalButton = null;
  }
}
