/*
 * An empty fragment that inherits all playback screen behavior from Leanback's
 * PlaybackSupportFragment.
 */
package com.veldavex.mkctv.presentation.view.fragments;

public class PlaybackFragment extends androidx.leanback.app.PlaybackSupportFragment {}
