/*
 * Runs device activation against a server whose URL comes from ServerSettings. startActivation
 * posts the code, uid and an extra string as JSON on an IO thread. On the main thread, onAnswer
 * then does one of three things: it clears the stored code and shows the refusal, it asks for an
 * update, or it builds an EpgConfig for MainView. Shared preferences carry state between runs: the
 * accepted code, the last answer's text used to detect a changed configuration, and load_lock,
 * which forces a reload. UpdateListener drives a ProgressDialog for an APK download.
 */
package app.ui.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.data.io.loading.request.EpgConfig;
import app.network.cache.ViewUtils;
import app.ui.contract.MainView;
import app.update.download.ApkUpdater;
import app.util2.Placeholder;

import app.util.AppHelpers;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activation flow: the code the viewer enters (or the one stored) and the device's uid go to
 * the activation server, whose answer is the configuration handed to the view. A refusal, or no
 * answer, is shown with Retry.
 */
public class ActivationPresenter {
    public final Activity activity;
    public final MainView view;
    public final SharedPreferences preferences;
    public final ServerSettings settings;
    /**
     * Holds the pending activation requests; clearSubscriptions drops them so their results no
     * longer reach the view.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * The code last sent. retryActivation resends it, and a refused answer sets it back to null.
     */
    public String activationCode;
    /**
     * Sent as the empty string while null.
     */
    public String uid;
    /** True until the first activation has been shown its onboarding. */
    public boolean firstRun;
    public ApkUpdater apkUpdater;

    public ActivationPresenter(Activity activity, MainView view, Placeholder placeholder) {
        this.activity = activity;
        this.view = view;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.settings = new ServerSettings(activity);
        // Defaults to true when need_on_boarding was never stored.
        this.firstRun = preferences.getBoolean("need_on_boarding", true);
    }

    public void checkActivation(String code) {
        // A fresh check always sends an empty extra.
        startActivation(code, "");
    }

    public void retryActivation(String extra) {
        // With no code to resend (none sent yet, or the last one refused), Retry brings back the
        // entry form instead of calling the server.
        if (activationCode == null) {
            view.hideProgress();
        } else {
            startActivation(activationCode, extra);
        }
    }

    /** Sends the code and uid to the activation server; its answer reaches the view. */
    public void startActivation(String code, String extra) {
        // Stored before the request so that retryActivation can resend it even if this attempt
        // fails.
        activationCode = code;
        view.showStatus("Activating...");
        // The network call runs on an IO thread and the answer is handled on the main thread. Any
        // thrown error, such as an IOException or a body that is not JSON, reaches the error
        // handler and shows the generic message.
        subscriptions.add(Single.fromCallable(() -> requestActivation(code, extra))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAnswer, error -> view.showMessage("Could not reach the activation server")));
    }

    JSONObject requestActivation(String code, String extra) throws IOException, JSONException {
        // With no uid set, the body is {"code":"<code>","uid":"","extra":""}.
        JSONObject body = new JSONObject().put("code", code).put("uid", uid == null ? "" : uid).put("extra", extra);
        Request request = new Request.Builder().url(settings.getActivationUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response after the body has been read in full. The HTTP
        // status is copied into the JSON so that onAnswer can check it together with the server's
        // own status field.
        try (Response response = AppHelpers.sharedClient().newCall(request).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            answer.put("http_status", response.code());
            return answer;
        }
    }

    void onAnswer(JSONObject answer) {
        // An answer is accepted only with HTTP 200 and status "ok". For example, a 500 carrying
        // status ok, or a 200 carrying status "error", both take this refusal path.
        if (answer.optInt("http_status") != 200 || !"ok".equals(answer.optString("status"))) {
            preferences.edit().remove("activation_code").apply();
            // Retry then shows the form, so that another code can be entered.
            activationCode = null;
            view.showMessage(answer.optString("message", "Activation refused"));
            return;
        }
        // Checked only after acceptance; passing null tells the view to show its update prompt
        // instead of a configuration.
        if (answer.optBoolean("update_required")) {
            view.showErrorMessage(null);
            return;
        }
        EpgConfig config = new EpgConfig();
        // strings turns a missing array into an empty one, so playlistUrls and userAgents are
        // never null here.
        config.playlistUrls = strings(answer.optJSONArray("playlist_urls"));
        config.userAgents = strings(answer.optJSONArray("user_agents"));
        config.epgEnabled = answer.optBoolean("epg_enabled");
        // The null fallback keeps absent keys null rather than turning them into the empty string.
        config.message = answer.optString("message", null);
        config.expireDate = answer.optString("expire_date", null);
        config.redirectEnabled = answer.optBoolean("redirect_enabled");
        config.redirectDelaySeconds = answer.optInt("redirect_delay_seconds");
        // The signature is the whole answer's text, including the added http_status, so any
        // difference in the answer counts as a new configuration.
        String signature = answer.toString();
        // changed is true on the first activation (no stored signature), on a differing answer, or
        // while load_lock is still set. For example, an identical answer after a load that never
        // cleared the lock still reports changed.
        boolean changed = !signature.equals(preferences.getString("last_config", null))
                || preferences.getBoolean("load_lock", false);
        // Saved before the view is told, so the stored code and signature already match this
        // answer when showResult runs.
        preferences.edit().putString("activation_code", activationCode).putString("last_config", signature).apply();
        view.showResult(config, changed);
    }

    static String[] strings(JSONArray array) {
        // A null array gives a zero-length result; otherwise each element is read as text by
        // index.
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    public boolean hasNoConnection() {
        return !ViewUtils.isInternetAvailable(activity);
    }

    /** Set while a load runs; a load that fails leaves it set, and the next activation reloads. */
    public void setLoadLock(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("load_lock", true).apply();
    }

    /**
     * Clearing the lock lets an unchanged answer report changed as false again.
     */
    public void clearLoadLock(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("load_lock", false).apply();
    }

    public void close() {
        activity.finish();
    }

    public void clearSubscriptions() {
        // clear disposes the pending requests but keeps the container usable, unlike dispose, so
        // activation can start again afterwards.
        subscriptions.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Shows the update download in a progress dialog. */
    public interface ViewListener {
        void showProgress(String message);

        void setMax(int max);

        void setProgress(int progress);

        void setMessage(String message);

        void dismiss();
    }

    /**
     * An inner class, so it can build its dialog from the presenter's activity. It serves as both
     * the updater's progress listener and the dialog controller.
     */
    public class UpdateListener implements ApkUpdater.ProgressListener, ViewListener {
        public ProgressDialog dialog;

        public UpdateListener(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void showProgress(String message) {
            // When none was passed in, the dialog is created on the first showProgress; it shows a
            // horizontal bar and cannot be cancelled with Back.
            if (dialog == null) {
                dialog = new ProgressDialog(activity);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
            }
            dialog.setMessage(message);
            dialog.show();
        }

        @Override
        public void setMax(int max) {
            // setMax, setProgress and setMessage need a dialog to exist, so showProgress, or a
            // non-null constructor argument, must come first.
            dialog.setMax(max);
        }

        @Override
        public void setProgress(int progress) {
            dialog.setProgress(progress);
        }

        @Override
        public void setMessage(String message) {
            dialog.setMessage(message);
        }

        @Override
        public void dismiss() {
            // Dismissing also works when no dialog was ever created.
            if (dialog != null) dialog.dismiss();
        }
    }
}
