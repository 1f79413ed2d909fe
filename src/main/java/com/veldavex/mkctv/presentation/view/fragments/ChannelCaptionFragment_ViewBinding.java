/*
 * Looks up the view with id logo in the caption fragment's layout as a required ImageView, using
 * ButterKnife's internal helper; unbind throws IllegalStateException.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.veldavex.mkctv.R;

public class ChannelCaptionFragment_ViewBinding implements Unbinder {
    public ChannelCaptionFragment_ViewBinding(ChannelCaptionFragment fragment, View view) {
        ImageView logoView = Utils.findRequiredViewAsType(view, R.id.logo, "field 'logo'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
