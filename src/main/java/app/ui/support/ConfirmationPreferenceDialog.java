/*
 * Confirmation dialog for a preference: on attach it takes the ConfirmationDialogPreference from
 * the target SettingsFragment, and on close it hands the yes or no result to that preference.
 */
package app.ui.support;

import android.app.Activity;
import android.content.Context;

import com.veldavex.mkctv.ui.components.ConfirmationDialogPreference;

import app.ui.SettingsFragment;

public class ConfirmationPreferenceDialog extends androidx.preference.PreferenceDialogFragmentCompat {
    public ConfirmationDialogPreference preference;

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The result is stored only if a preference was found and its change listener accepts the
        // Boolean.
        if (preference != null && preference.callChangeListener(Boolean.valueOf(positiveResult))) {
            preference.setRequireConfirmation(positiveResult);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Both attach overloads do the same lookup; any other target leaves the field null, so
            // closing does nothing.
            if (getTargetFragment() instanceof SettingsFragment) {
                preference = ((SettingsFragment) getTargetFragment()).confirmationPreference;
            }
        } catch (Exception e) { /* Ignore */ }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (getTargetFragment() instanceof SettingsFragment) {
                preference = ((SettingsFragment) getTargetFragment()).confirmationPreference;
            }
        } catch (Exception e) { /* Ignore */ }
    }
}
