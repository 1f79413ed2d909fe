package app.ui.presenter;

import android.content.Context;
import android.preference.PreferenceManager;

import com.veldavex.mkctv.R;

/**
 * Where the activation server and the app update live: preferences "activation_url" and
 * "update_url", by default the addresses in the app's resources.
 */
public class ServerSettings {
    public final Context context;

    public ServerSettings(Context context) {
        // Keeps the application context, so holding this does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Read on every call, so a changed preference applies to the next request.
     */
    public String getActivationUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("activation_url", context.getString(R.string.activation_url));
    }

    public String getUpdateUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("update_url", context.getString(R.string.update_url));
    }
}
