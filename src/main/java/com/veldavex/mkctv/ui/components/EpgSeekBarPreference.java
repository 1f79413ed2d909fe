package com.veldavex.mkctv.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

/**
 * The guide time shift: a seek bar from -10 h to +10 h in minutes, stored as its progress (0 to
 * 1200, 600 being no shift).
 */
public class EpgSeekBarPreference extends SeekBarPreference {
    public static final int CENTER = 600;

    public EpgSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int progressToMinutes(int progress) {
        return progress - CENTER;
    }
}
