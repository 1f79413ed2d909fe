package com.veldavex.mkctv.presentation.view.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import c.c.c_2;

import com.veldavex.mkctv.R;

/**
 * The constructor always throws after the lookup, so this binding can never finish and unbind
 * always throws as well.
 */
public class ChannelCaptionFragment_ViewBinding implements Unbinder {
    public ChannelCaptionFragment_ViewBinding(ChannelCaptionFragment fragment, View view) {
        ImageView logoView = c_2.b(view, R.id.logo, "field 'logo'", ImageView.class);
        throw null;
    }

    @Override
    public void a() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
