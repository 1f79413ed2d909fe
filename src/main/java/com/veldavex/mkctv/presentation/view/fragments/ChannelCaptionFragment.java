/*
 * An empty AndroidX fragment; all its behavior comes from the Fragment base class.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import androidx.fragment.app.Fragment;

public class ChannelCaptionFragment extends Fragment {}
