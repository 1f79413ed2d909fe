package com.veldavex.mkctv.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

/**
 * The guide time shift: a seek bar from -10 h to +10 h in minutes, stored as its progress (0 to
 * 1200, 600 being no shift). Its summary shows the shift in minutes, updated as the bar moves.
 */
public class EpgSeekBarPreference extends SeekBarPreference {
    public static final int CENTER = 600;
    TextView summaryView;

    public EpgSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, 660 is +60 minutes and 540 is -60.
     */
    public static int progressToMinutes(int progress) {
        return progress - CENTER;
    }

    static String label(int progress) {
        int minutes = progressToMinutes(progress);
        // Only a positive shift gets a "+"; a negative one carries its own minus, and no shift
        // shows "0 min".
        return (minutes > 0 ? "+" : "") + minutes + " min";
    }

    @Override
    public CharSequence getSummary() {
        return label(getValue());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The view is kept so the summary can follow the bar while it is dragged, without a
        // rebind.
        summaryView = (TextView) holder.findViewById(android.R.id.summary);
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        boolean accepted = super.callChangeListener(newValue);
        // The summary changes only for an accepted value, and not before the first bind.
        if (accepted && summaryView != null) summaryView.setText(label((Integer) newValue));
        return accepted;
    }
}
