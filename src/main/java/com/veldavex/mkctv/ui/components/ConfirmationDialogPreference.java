package com.veldavex.mkctv.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A yes/no setting answered in a dialog; the answer is stored as the preference's boolean.
 */
public class ConfirmationDialogPreference extends DialogPreference {
    public ConfirmationDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequireConfirmation(boolean requireConfirmation) {
        // The bound view shows the stored value only after notifyChanged.
        persistBoolean(requireConfirmation);
        notifyChanged();
    }
}
