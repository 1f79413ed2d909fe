/*
 * Looks up the view with id playback_controls_dock in the playback fragment's layout as a required
 * ViewGroup, using ButterKnife's internal helper; unbind throws IllegalStateException.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.veldavex.mkctv.R;

public class PlaybackFragment_ViewBinding implements Unbinder {
    public PlaybackFragment_ViewBinding(PlaybackFragment fragment, View view) {
        ViewGroup controlsDock = Utils.findRequiredViewAsType(view, R.id.playback_controls_dock, "field 'controlsDock'", ViewGroup.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
