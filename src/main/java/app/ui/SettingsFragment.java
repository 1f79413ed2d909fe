/*
 * Builds the preference screen from R.xml.preferences and sets a flag in the default shared
 * preferences whenever the guide time-shift preference changes. ConfirmationDialogPreference
 * entries are shown in a ConfirmationPreferenceDialog, and every other preference uses the
 * library's own dialog.
 */
package app.ui;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.ui.support.ConfirmationPreferenceDialog;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.ui.components.ConfirmationDialogPreference;

/**
 * The app's preferences. A changed guide time shift marks time_shift_changed, so the player
 * reloads the guide.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    public ConfirmationDialogPreference confirmationPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        confirmationPreference = findPreference(getString(R.string.pref_requireConfirmation));
        Preference timeShift = findPreference(getString(R.string.pref_epgTimeShift));
        // The key must exist in R.xml.preferences, since findPreference returns null otherwise.
        // The flag is written with apply, so it is saved asynchronously.
        timeShift.setOnPreferenceChangeListener((preference, value) -> {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putBoolean("time_shift_changed", true).apply();
            // Returning true accepts the change, so the preference stores the new value.
            return true;
        });
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof ConfirmationDialogPreference) {
            ConfirmationPreferenceDialog dialog = new ConfirmationPreferenceDialog();
            Bundle args = new Bundle();
            // The dialog is handed only the preference key in its arguments, which survive
            // re-creation, together with this fragment as its target.
            args.putString("key", preference.getKey());
            dialog.setArguments(args);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "confirmation");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
