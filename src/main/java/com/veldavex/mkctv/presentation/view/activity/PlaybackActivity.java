/*
 * Runs full-screen TV playback. It builds the player, playlist, menu grid and volume fragments in
 * one transaction, keeps the last three hidden, and shows or hides them in response to remote keys
 * and fragment callbacks. Service progress arrives as local broadcasts, which are received only
 * between onResume and onPause; the receiver updates the playlist's notification pane, shows error
 * toasts, or returns to StartupActivity when a list load fails. A chosen channel flows through
 * onChannelSelected, which stores the list and group positions in default SharedPreferences and
 * tells PlayerFragment to play it. Each playback state change is saved as Base64 under
 * "playback_state", and restoreState decodes it again once the player fragment reports ready.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.SettingsActivity;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;
import com.veldavex.mkctv.model.services.MainService;
import com.veldavex.mkctv.presentation.view.custom.PlayerControlView;
import com.veldavex.mkctv.presentation.view.fragments.PlaylistFragment;
import com.veldavex.mkctv.presentation.view.fragments.PlaylistFragment.PlaylistListener;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Format;

import app.epg.guide.GuideCacheLoader;
import app.core.data.io.loading.request.EpgConfig;
import app.program.entity.Channel;
import app.channel.list.ChannelListAdapter;
import app.player.HudFragment;
import app.player.PlayerFragment;
import app.player.VolumeFragment;
import app.network.cache.ViewUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Objects;

/**
 * Implements the player, playlist and HUD listener interfaces, so those fragments call back into
 * this activity for channel moves, selections, menu choices and readiness.
 */
public class PlaybackActivity
        extends AppCompatActivity
        implements PlayerFragment.PlayerActionListener, PlaylistFragment.PlaylistListener, HudFragment.HudListener {
    /**
     * Assigned only in onCreate's fresh-setup branch. When fragments already exist at creation, it
     * stays null, so most methods check it before use.
     */
    public PlayerFragment playerFragment;
    public PlaylistFragment playlistFragment;
    public HudFragment gridFragment;
    /**
     * True while the playlist fragment is shown. onControlsRequested uses it to choose between
     * showing and hiding, the back key closes the playlist first when it is set, and
     * isTrackSelectionEnabled reports it.
     */
    public boolean playlistVisible = false;
    /**
     * Channel that applyPlaybackState plays. It is set by onChannelSelected, by onReady's lookup
     * or deferred listener, and by restoreState.
     */
    public Channel currentItem;
    /**
     * Last state reported by the player or decoded from preferences. applyPlaybackState hands it
     * to PlayerFragment before playing, and it may be null.
     */
    public PlayerFragment.PlaybackState playbackState;
    /**
     * Collects the Rx subscriptions for state saving, state restoring and favorite writes.
     * Disposing them in onDestroy stops their main-thread callbacks from running on a destroyed
     * activity.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public View content;
    public ProgressDialog progressDialog;
    /**
     * EpgConfig taken from the launching intent. onReady passes it to MainService.launch once and
     * then clears it.
     */
    public EpgConfig startupResponse;
    /**
     * True while the HUD menu grid is shown. The back key hides the grid when this is set and
     * shows it otherwise.
     */
    public boolean gridVisible = false;
    public VolumeFragment volumeFragment;
    /**
     * Index of the current channel in the list. onReady reads it from "playlist_position", a
     * selection updates it, and a long click falls back to it when its position is -1.
     */
    public int playlistPosition = 0;
    /**
     * Set when a saved playback state should be applied, either by restoreState after decoding or
     * by the onboarding dialog in onStart. onReady uses it to decide whether the deferred listener
     * applies the state before or after syncing the list selection.
     */
    public boolean pendingRestore = false;

    /**
     * While the service runs, a progress broadcast only updates the pane text and returns. Every
     * other action updates the pane, or hides it once the service has stopped, and then falls
     * through to the LoadGuide or LoadList handling below.
     */
    public final BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @SuppressLint("ApplySharedPref")
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isMainServiceRunning = MainService.isRunning();
            if (isMainServiceRunning) {
                if (Objects.equals(intent.getAction(),
                        "com.model.services.MainService.LoadGuideProgress")) {
                    // With a count extra of 120, the text is the loading_tv_guide string followed
                    // by " (120)". Locale.US keeps the digits ASCII whatever the device locale is.
                    String count = String.format(Locale.US,"%s (%d)", getString(R.string.loading_tv_guide), intent.getIntExtra("count", 0));
                    showNotification(count);
                    return;
                } else {
                    // A null state is treated as DONE, so the pane then shows updating_playlist
                    // rather than the guide text.
                    MainService.ServiceState serviceState = MainService.state.get();
                    if (serviceState == null) {
                        serviceState = MainService.ServiceState.DONE;
                    }
                    String updateMessage = serviceState == MainService.ServiceState.READING_EPG ? getString(R.string.loading_tv_guide) : getString(R.string.updating_playlist);
                    showNotification(updateMessage);
                }
            } else {
                // The service has stopped, so the progress pane is hidden before the action is
                // handled.
                refreshPlaylist(PlaybackActivity.this);
            }

            if (Objects.equals(intent.getAction(), "com.model.services.MainService.LoadGuide")) {
                if (!intent.getBooleanExtra("success", false)) {
                    Toast.makeText(PlaybackActivity.this, getString(R.string.loading_tv_guide_failed), Toast.LENGTH_LONG).show();
                }
                refreshPlaylist(PlaybackActivity.this);

                // The failed count is compared with the completed count. Equal counts, including 0
                // of 0 when both extras are absent, show the full EPG error. For example, 3 failed
                // of 10 shows the partial message formatted with 3 and 10.
                int channelsFailed = intent.getIntExtra("failed", 0);
                int channelsTotal = intent.getIntExtra("completed", 0);
                if (channelsFailed == channelsTotal) {
                    Toast.makeText(PlaybackActivity.this, getString(R.string.epg_error), Toast.LENGTH_LONG).show();
                } else if (channelsFailed != 0) {
                    Toast.makeText(PlaybackActivity.this,
                    String.format(getString(R.string.partial_epg_error), channelsFailed, channelsTotal),
                    Toast.LENGTH_LONG).show();
                }
            } else if (Objects.equals(intent.getAction(), "com.model.services.MainService.LoadList")) {

                boolean success = intent.getBooleanExtra("success", false);
                int parsed = intent.getIntExtra("parsed", 0);

                // A failed load or zero parsed channels sets load_lock with a synchronous commit,
                // so the flag is written before this activity starts StartupActivity and finishes.
                // The return skips the rest of the handling.
                if (!success || parsed == 0) {
                    PreferenceManager.getDefaultSharedPreferences(PlaybackActivity.this).edit().putBoolean
                            ("load_lock", true).commit();
                    Intent startupIntent = new Intent(PlaybackActivity.this, StartupActivity.class);
                    startActivity(startupIntent);
                    finish();
                    return;
                }

                int channelsFailed = intent.getIntExtra("failed", 0);
                int channelsTotal = intent.getIntExtra("completed", 0);
                // The partial message gets the number that loaded and the total. For example, 2
                // failed of 50 formats as 48 and 50.
                if (channelsFailed != 0) {
                    Toast.makeText(PlaybackActivity.this,
                            String.format(getString(R.string.partial_playlist_error), channelsTotal - channelsFailed, channelsTotal),
                            Toast.LENGTH_LONG).show();
                }

                // With EPG enabled, a guide load follows the list, so the pane switches to the
                // guide text. Otherwise the pane is hidden, since nothing else is loading.
                EpgConfig config = MainApplication.config;
                if (config != null && config.isEpgEnabled()) {
                    showNotification(getString(R.string.loading_tv_guide));
                } else {
                    refreshPlaylist(PlaybackActivity.this);
                }
            }
        }
    };
        /**
         * Posted 5 s after each user interaction while the service runs. Removing any earlier post
         * first keeps only one pending, so the throttle flag clears 5 s after the last
         * interaction.
         */
        public final Runnable clearLockRunnable = this::clearLockState;
        /**
         * Created when the activity is constructed, on the main thread. It runs the redirect,
         * throttle-clear and volume-hide runnables.
         */
        public Handler handler = new Handler();

        public void clearLockState() {
        GuideCacheLoader.throttleEnabled.set(false);
    }
    /**
     * Set when the intent carries an EpgConfig. onReady consumes it to start MainService once.
     */
    public boolean pendingServiceStart = false;
    /**
     * One-shot flag from the intent. onStart shows the activation dialog when it is set and then
     * clears it.
     */
    public boolean needsOnBoarding = false;

    /**
     * Fires after the delay set in onCreate. It opens StartupActivity only if the activity is at
     * least resumed at that moment; otherwise it does nothing and is not posted again.
     */
    public Runnable redirectRunnable = () -> {
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            this.startActivity(new Intent(this, StartupActivity.class));
            this.finish();
        }
    };

    /**
     * These boarding fields start empty but are replaced by the intent extras, which can be null.
     * onStart uses TextUtils.isEmpty, which treats null and "" alike, to choose between the HTML
     * message and the built-in text.
     */
    public String boardingCode = "";
    public String boardingMessage = "";
    public String boardingExpireDate = "";
    /**
     * ButterKnife binding made in onCreate and released in onDestroy.
     */
    public Unbinder unbound;

    @Override
    public void onCreate(Bundle bundle) {
        // The throttle flag is raised before anything else and stays set until onResume clears it
        // at the end, so it covers the whole startup.
        GuideCacheLoader.throttleEnabled.set(true);
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the title and status bar and then applies the immersive flags before any content
        // is set.
        this.applySystemUiFlags();

        // Whenever the system bars change visibility, D-pad devices re-apply the immersive flags.
        // Any exception from the check is ignored.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            try { if (ViewUtils.hasDpadNavigation(this)) {this.applySystemUiFlags();} }
            catch (Exception e) {}
        });
        ViewUtils.applyTvTheme(this);
        this.setContentView(R.layout.activity_playback);
        this.unbound = ButterKnife.bind(this);
        // Keeps the display awake while this activity shows content.
        this.content.setKeepScreenOn(true);

        this.pendingServiceStart = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            // An EpgConfig extra means the service must be launched once the player is ready,
            // which onReady handles.
            EpgConfig epgConfig = (EpgConfig) intent.getSerializableExtra("response");
            if (epgConfig != null) {
                this.pendingServiceStart = true;
                this.startupResponse = epgConfig;
            }
            this.needsOnBoarding = intent.getBooleanExtra("needs_on_boarding", false);
            this.boardingCode = intent.getStringExtra("boarding_code");
            this.boardingMessage = intent.getStringExtra("boarding_message");
            this.boardingExpireDate = intent.getStringExtra("boarding_expire_date");
        }
        // onSaveInstanceState keeps no fragments, so a recreated activity builds them again.
        if (getSupportFragmentManager().getFragments().isEmpty()) bundle = null;
        // Fresh setup: the preferences give the player its resize mode and buffer size, and the
        // playlist its last group.
        if (bundle == null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            this.playerFragment = new PlayerFragment();

            Bundle playerArgs = new Bundle();
            // Maps the aspect ratio preference to the player's resize mode
            int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
            if (defaultSharedPreferences != null) {
                // The preference is stored as a string. "1" maps to FIT, "2" to ZOOM, and any
                // other number leaves FILL. A non-numeric value would throw NumberFormatException
                // from Integer.valueOf.
                String aspectRatio = defaultSharedPreferences.getString(this.getString(R.string.pref_aspectRatio), String.valueOf(0));
                if (aspectRatio != null) {
                    int value = Integer.valueOf(aspectRatio);
                    if (value == 1) {
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                    } else if (value == 2) {
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                    }
                }
            }
            playerArgs.putInt("RESIZE_MODE", resizeMode);
            // Starts at 2500. If the preference read throws, for example because the key holds a
            // non-int type, 2500 is kept.
            int bufferTime = 2500;
            try {
                bufferTime = defaultSharedPreferences.getInt(this.getString(R.string.pref_bufferTime),2500);
            } catch (Exception ignored) {}
            playerArgs.putInt("BUFFER_SIZE", bufferTime);
            this.playerFragment.setArguments(playerArgs);
            this.playlistFragment = new PlaylistFragment();
            this.volumeFragment = new VolumeFragment();
            Bundle playlistArgs = new Bundle();
            // Passes in the group name and position that onChannelSelected stores, defaulting to
            // "" and 1.
            playlistArgs.putString("group", defaultSharedPreferences.getString("group", ""));
            playlistArgs.putInt("group_position", defaultSharedPreferences.getInt("group_position", 1));
            this.playlistFragment.setArguments(playlistArgs);
            this.gridFragment = new HudFragment();
            // All four fragments go into the window content view in one transaction. The three
            // overlays are hidden in that same commit, so only the player is visible at first.
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, this.playerFragment);
            transaction.add(android.R.id.content, this.playlistFragment);
            transaction.add(android.R.id.content, this.gridFragment);
            transaction.add(android.R.id.content, this.volumeFragment);
            transaction.hide(this.playlistFragment);
            transaction.hide(this.gridFragment);
            transaction.hide(this.volumeFragment);
            transaction.commit();

            EpgConfig config = MainApplication.config;
            if (config != null && config.redirectEnabled) {
                // The delay is the configured seconds plus 5 s; for example, 10 seconds gives
                // 15000 ms. onDestroy removes this callback.
                handler.postDelayed(redirectRunnable, config.redirectDelaySeconds * 1000L + 5000L);
            }
        }
        this.playlistVisible = false;
    }

    /**
     * Writes nothing into the bundle and does not call super. The lint suppression silences the
     * missing-super warning.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle instance) {
    }

    @Override
    public void onDestroy() {
        // Disposing the subscriptions and unbinding views follow super. The redirect callback is
        // also removed so it cannot start StartupActivity after destruction.
        super.onDestroy();
        this.disposables.dispose();
        unbound.unbind();
        if (handler != null) {
            handler.removeCallbacks(redirectRunnable);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the new playlist_position and
        // group_position extras.
        this.setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.loadReceiver);
    }
    @Override
    @SuppressLint("ApplySharedPref")
    public void onResume() {
        super.onResume();
        this.applySystemUiFlags();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.model.services.MainService.LoadList");
        intentFilter.addAction("com.model.services.MainService.LoadGuide");
        intentFilter.addAction("com.model.services.MainService.LoadGuideProgress");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(this.loadReceiver, intentFilter);
        // Broadcasts sent while the receiver was unregistered are not delivered. If the service is
        // running, the pane is filled from its current state right away.
        if (MainService.isRunning()) {
            MainService.ServiceState serviceState = MainService.state.get();
            if (serviceState == null) {
                serviceState = MainService.ServiceState.DONE;
            }

            this.showNotification(this.getString(serviceState == MainService.ServiceState.READING_EPG ? R.string.loading_tv_guide : R.string.updating_playlist));
        }
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // An extra of -1 means no channel was requested; the group defaults to 1.
        int requestedPosition = intent.getIntExtra("playlist_position", -1);
        int requestedGroup = intent.getIntExtra("group_position", 1);
        // Clears the intent so a later resume returns at the null check and does not reapply the
        // same request.
        this.setIntent(null);
        if (requestedPosition != -1 && this.playlistFragment != null && this.playerFragment != null){
            this.playlistFragment.selectGroup(requestedGroup);
            this.playlistFragment.selectChannel(requestedPosition);
            // The adapter may call back for several indices. Only the requested index with a
            // non-null channel triggers onChannelSelected, using the fragment's current group and
            // last group position.
            ChannelListAdapter.ItemSelectListener listener = (index, channel) -> {
                if (index != requestedPosition) {
                    return;
                } if (channel == null) {
                    return;
                } if (this.playlistFragment == null) {
                    return;
                }
                this.onChannelSelected(channel, index, this.playlistFragment.getCurrentGroup(), this.playlistFragment.lastGroupPosition);
            };
            this.playlistFragment.setAdapterListener(requestedPosition, requestedGroup, listener);
        }
        // Ends the startup throttle raised in onCreate. onUserInteraction may raise it again while
        // the service runs.
        GuideCacheLoader.throttleEnabled.set(false);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void onStart() {
        super.onStart();
        this.applySystemUiFlags();
        // A playlist visible before the stop is dismissed on start.
        if (this.playlistVisible) {
            this.hidePlaylist();
        }
        // Returns key focus to the player surface so D-pad keys go to it first.
        this.focusPlayer();
        if (this.needsOnBoarding) {
            String message = this.boardingMessage;
            String code = this.boardingCode;
            String expireDate = this.boardingExpireDate;
            // The dialog is not cancelable, so only the confirm button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
            builder.setCancelable(false);
            if (!TextUtils.isEmpty(message)) {
                // A server-supplied message is rendered as HTML. Without one, the title and body
                // are built from string resources with the activation code and expiry date.
                @SuppressWarnings("deprecation") Spanned sp = Html.fromHtml(message);
                builder.setMessage(sp);
            } else {
                String title = this.getString(R.string.activation_notice_title);
                builder.setTitle(title);
                String msg = this.getString(R.string.activation_notice) + "\n\n" + this.getString(R.string.activation_code) + ": " + code + "\n" + this.getString(R.string.expiration_date) + ": " + expireDate;
                builder.setMessage(msg);
            }
            // Confirming re-applies the immersive flags, since the dialog may have brought the
            // system bars back.
            builder.setNegativeButton(this.getString(R.string.confirm), (dialog, which) -> PlaybackActivity.this.applySystemUiFlags());
            final AlertDialog showBoardingDialog = builder.create();
            if (!this.isFinishing()) {
                // On show, the negative button is made focusable and given focus, so a remote can
                // confirm without touch.
                showBoardingDialog.setOnShowListener(dialog -> {
                    Button button = showBoardingDialog.getButton(
                            DialogInterface.BUTTON_NEGATIVE);
                    button.setFocusable(true);
                    button.setFocusableInTouchMode(true);
                    button.requestFocus();
                });
                Window boardingWindow = showBoardingDialog.getWindow();
                if (boardingWindow != null) {
                    // The window is kept non-focusable during show(), given the activity's current
                    // system UI visibility, and then made focusable again so the button can take
                    // focus. This follows the common pattern for showing a dialog without leaving
                    // immersive mode.
                    boardingWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    showBoardingDialog.show();
                    showBoardingDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                    showBoardingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
            this.needsOnBoarding = false;
            // Marks that a saved playback state is expected, which changes the order of steps in
            // onReady's deferred listener.
            pendingRestore = true;
            // Shown once: later starts with an unchanged answer open the player directly.
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("need_on_boarding", false).apply();
        }
        // A changed time shift clears the guide signature and resets the flag with a synchronous
        // commit. It then goes back through StartupActivity, which finishes this activity.
        if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("time_shift_changed", false)) {
            GuideCacheLoader.clearSignature(this);
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("time_shift_changed", false).commit();
            this.startActivity(new Intent(this, StartupActivity.class));
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Forwards every touch or key interaction to the player controls.
        PlayerFragment playerFragment = this.playerFragment;
        if (playerFragment != null) {
            PlayerControlView playerControlView = playerFragment.playerControlView;
            if (playerControlView != null) {
                playerControlView.onUserInteraction();
            }
        }
        // While the service runs, each interaction raises the throttle flag and moves the clear
        // back to 5 s later.
        if (MainService.isRunning()) {
            GuideCacheLoader.throttleEnabled.set(true);
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(this.clearLockRunnable);
                this.handler.postDelayed(this.clearLockRunnable, 5000L);
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        applySystemUiFlags();
    }
    /**
     * Hides the status and navigation bars and lays content out behind them. D-pad devices get
     * IMMERSIVE and touch devices get IMMERSIVE_STICKY. This is re-applied on create, start,
     * resume, focus change and after dialogs, because the system can reset these flags.
     */
    public final void applySystemUiFlags() {
        View windowDecorView = this.getWindow().getDecorView();

        Configuration configuration = this.getResources().getConfiguration();
        boolean hasDpadNavigation = configuration != null && configuration.navigation == Configuration.NAVIGATION_DPAD;
        windowDecorView.setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | (
                (hasDpadNavigation ? View.SYSTEM_UI_FLAG_IMMERSIVE:View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)));
    }

    @Override
    public boolean isTrackSelectionEnabled() {
        // Tells the player whether the playlist is open.
        return this.playlistVisible;
    }

    @Override
    public void onChannelUp() {
        // Moves the list selection one step down and then plays through the playlist's own
        // listener, the same path a tap takes.
        if (playlistFragment == null) return;
        if(playlistFragment.channelAdapter != null) {
            int itemCount = playlistFragment.channelAdapter.getItemCount();
            int nextPosition = (playlistFragment.channelAdapter.selector.selectedPosition) + 1;
            // At the last item nothing happens. For example, with 10 items and selection 9, the
            // next index 10 equals the count, so the selection stops.
            if (itemCount != nextPosition) {
                Channel channel = playlistFragment.selectChannel(nextPosition);
                if(null != channel){
                    int pos = playlistFragment.channelAdapter.selector.selectedPosition;
                    String groupTitle = playlistFragment.getCurrentGroup();
                    int groupPosition = playlistFragment.lastGroupPosition;
                    PlaylistListener listener = playlistFragment.listener;
                    if (listener != null) {
                        listener.onChannelSelected(channel, pos, groupTitle, groupPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onPreviousChannel() {
        PlaylistFragment playlistFragment = this.playlistFragment;
        if (playlistFragment == null) {
            return;
        }
        ChannelListAdapter channelAdapter = playlistFragment.channelAdapter;
        // Needs an adapter, a selection of at least 1 and a non-empty list. For example, with
        // selection 0 the target -1 fails the check and nothing changes.
        if (channelAdapter != null && channelAdapter.selector.selectedPosition - 1 >= 0 && channelAdapter.getItemCount() != 0) {
            Channel channel = playlistFragment.selectChannel(playlistFragment.channelAdapter.selector.selectedPosition - 1);
            if (channel != null) {
                int pos = playlistFragment.channelAdapter.selector.selectedPosition;
                String groupTitle = playlistFragment.getCurrentGroup();
                int groupPosition = playlistFragment.lastGroupPosition;
                PlaylistListener listener = playlistFragment.listener;
                if (listener != null) {
                    listener.onChannelSelected(channel, pos, groupTitle, groupPosition);
                }
            }
        }
    }

    /**
     * Does not change channel. It re-reads the aspect ratio and buffer preferences into a bundle
     * with the same keys onCreate uses, and passes that bundle to the player's restoreState.
     */
    @Override public void onChannelDown() {
        if (this.playerFragment == null) {
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        PlayerFragment playerFragment = this.playerFragment;
        Bundle bundle = new Bundle();
        // Maps the aspect ratio preference to the player's resize mode
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
        if (defaultSharedPreferences != null) {
            String aspectRatio = defaultSharedPreferences.getString(this.getString(R.string.pref_aspectRatio), String.valueOf(0));
            if (aspectRatio != null) {
                // Uses the same mapping as onCreate: 1 is FIT, 2 is ZOOM, any other number is
                // FILL.
                int value = Integer.valueOf(aspectRatio);
                if (value == 1) {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                } else if (value == 2) {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                }
            }
        }
        bundle.putInt("RESIZE_MODE", resizeMode);

        int bufferTime = 2500;
        try {
            bufferTime = defaultSharedPreferences.getInt(this.getString(R.string.pref_bufferTime),2500);
        } catch (Exception ignored) {}
        bundle.putInt("BUFFER_SIZE",bufferTime);

        playerFragment.restoreState(bundle);
    }

    /**
     * Does nothing until the player fragment and its screen layout exist.
     */
    public final void focusPlayer() {
        if(playerFragment == null){
            return;
        }
        if(playerFragment.screenLayout!=null){
            playerFragment.screenLayout.requestFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events pass straight through, so only key-down events of the volume keys are
        // consumed.
        if(event.getAction() == KeyEvent.ACTION_UP) return super.dispatchKeyEvent(event);
        switch (event.getKeyCode()) {
            case (KeyEvent.KEYCODE_VOLUME_UP):
                // Cancelling the pending hide before re-posting it keeps the volume overlay up
                // until 3 s after the last press.
                this.handler.removeCallbacks(this.hideVolumeRunnable);
                this.showVolume();
                this.handler.postDelayed(this.hideVolumeRunnable, 3000L);
                if(volumeFragment != null && volumeFragment.audioManager !=null && volumeFragment.volumeBar!= null){
                    // The call leaves out FLAG_SHOW_UI, so the system volume panel is not shown.
                    // The fragment's own bar is then set to the resulting music stream level. Any
                    // failure here is ignored.
                    try{volumeFragment.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        volumeFragment.volumeBar.setProgress(volumeFragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }catch (Throwable ignore){}
                }
                return true;
            case (KeyEvent.KEYCODE_VOLUME_DOWN):
                this.handler.removeCallbacks(this.hideVolumeRunnable);
                this.showVolume();
                this.handler.postDelayed(this.hideVolumeRunnable, 3000L);
                if(volumeFragment != null && volumeFragment.audioManager !=null && volumeFragment.volumeBar!= null){
                    try{volumeFragment.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        volumeFragment.volumeBar.setProgress(volumeFragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }catch (Throwable ignore){}
                }

                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the innermost layer first: the playlist, then visible player
        // controls, then the menu grid is toggled. It returns true on every path, so back never
        // closes the activity; leaving goes through the menu's exit item.
        if (ViewUtils.isBackKey(keyCode)) {
            if (this.playlistVisible) {
                this.hidePlaylist();
                return true;
            } else {
                PlayerFragment playerFragment = this.playerFragment;
                if (playerFragment != null) {
                    PlayerControlView playerControlView = playerFragment.playerControlView;
                    if (playerControlView != null && playerControlView.isVisible()) {
                        playerControlView.hide();
                        return true;
                    }
                }
            }
            if (this.gridVisible) {
                this.hideGridFragment();
            } else if (this.gridFragment != null){
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.show(this.gridFragment);
                transaction.commit();
                // The menu grid gets focus with its first item selected, so the remote starts at
                // the top.
                HudFragment menuGridFragment = this.gridFragment;
                if (menuGridFragment.menuGrid != null) {
                    menuGridFragment.menuGrid.requestFocus();
                    menuGridFragment.menuGrid.setSelection(0);
                }
                this.gridVisible = true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @SuppressWarnings("ConstantConditions") @Override
    public void onControlsRequested() {
        // Toggles the playlist. Showing it hides the progress pane only when the service is not
        // running, so ongoing progress stays visible.
        if (this.playlistVisible) {
            this.hidePlaylist();
        } else {applySystemUiFlags();
            try {
                if (!MainService.isRunning()) {this.playlistFragment.hideNotification();}
                FragmentTransaction supportTransaction = this.getSupportFragmentManager().beginTransaction();
                supportTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                // If the transaction throws IllegalStateException, the exception is swallowed
                // before playlistVisible is set, so the flag stays false.
                supportTransaction.show(this.playlistFragment);
                supportTransaction.commit();
                ViewGroup playlistLayout = this.playlistFragment.playlistView;
                if (playlistLayout != null) playlistLayout.requestFocus();
                this.playlistVisible = true;
            } catch (IllegalStateException ignored) {}
        }
    }
    @Override
    public void onFragmentReady() {
        // Starts decoding any saved playback state. A missing key passes null, which restoreState
        // handles.
        this.restoreState(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("playback_state", null));
    }
    @Override
    public void onReady() {
        // Launches the service only once per startup config. stopService comes first so the launch
        // starts from a stopped service, and clearing both fields prevents a second launch on a
        // later ready call.
        if (this.pendingServiceStart && this.startupResponse != null && !MainService.isRunning()) {
            this.stopService(new Intent(this, MainService.class));
            MainService.launch(this, this.startupResponse);
            this.showNotification(this.getString(R.string.updating_playlist));
            this.pendingServiceStart = false;
            this.startupResponse = null;
        }
        if (this.playlistFragment == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Restores the saved group, defaulting to 1, and the saved channel index, defaulting to 0.
        int groupPosition = sharedPreferences.getInt("group_position", 1);
        this.playlistFragment.selectGroup(groupPosition);
        ChannelListAdapter channelAdapter = this.playlistFragment.channelAdapter;
        if (channelAdapter != null) {
            channelAdapter.setCurrentPosition(groupPosition);
        }
        this.playlistPosition = sharedPreferences.getInt("playlist_position", 0);
        // selectChannel returns null while the list is not loaded yet. In that case, playback
        // waits for the adapter listener.
        this.currentItem = this.playlistFragment.selectChannel(this.playlistPosition);
        if (this.currentItem == null) {
            // The listener ignores every call after currentItem is set, so only the first
            // delivered channel is played.
            this.playlistFragment.setAdapterListener(this.playlistPosition, groupPosition, (index,channel) -> {
                if (this.currentItem != null) {
                    return;
                }
                this.currentItem = channel;
                if (this.pendingRestore) {
                    this.applyPlaybackState();
                }
                // The list selection follows, as it was asked for before the list had loaded.
                this.playlistFragment.selectChannel(index);
                // Without a saved state the channel starts as it is.
                if (!this.pendingRestore) this.applyPlaybackState();
            });
        } else if (this.pendingRestore) {
            this.applyPlaybackState();
        }
        // When the channel resolved immediately and no saved state is pending, it plays at once. A
        // pending state is applied above instead.
        if (this.currentItem != null && !this.pendingRestore) this.applyPlaybackState();
    }

    @Override
    public void onVideoFormatChanged(Format format) {
        if (this.playlistFragment == null) {
            return;
        }
        // A new video format clears the playing marker in the list.
        this.playlistFragment.clearChannelPlaying();
    }
    @Override
    public void onPlaybackStateChanged(PlayerFragment.PlaybackState playbackState) {
        // A state is ignored until a channel is known, since the channel's uri is stored inside
        // the saved state.
        if (this.currentItem == null || playbackState == null) {
            return;
        }
        this.playbackState = playbackState;
        // Serialization runs on the computation scheduler. The state is marshalled through a
        // Parcel, Base64-encoded, and the result is saved on the main thread with an asynchronous
        // apply.
        Disposable disposable = Single.fromCallable(() -> {
            playbackState.channelUri = PlaybackActivity.this.currentItem.uri;
            byte[] firstBytes;
            try {
                Parcel firstParcel = Parcel.obtain();
                playbackState.writeToParcel(firstParcel, 0);
                firstBytes = firstParcel.marshall();
                firstParcel.recycle();
            } catch (Throwable t) {
                firstBytes = null;
            }
            // If the first marshalling throws, an empty string is saved under "playback_state".
            if (firstBytes == null) {
                return "";
            }
            byte[] bytes;
            try {
                Parcel parcel = Parcel.obtain();
                playbackState.writeToParcel(parcel, 0);
                bytes = parcel.marshall();
                parcel.recycle();
            } catch (Throwable t) {
                bytes = null;
            }
            // Base64.NO_WRAP gives a single-line string. restoreState decodes with the same flag.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(state -> {
            PreferenceManager.getDefaultSharedPreferences(PlaybackActivity.this.getApplicationContext()).edit().putString("playback_state", state).apply();
        });
        this.disposables.add(disposable);
    }

    /**
     * Shows a message in the playlist's notification pane. It does nothing until the fragment and
     * both of its views exist.
     */
    public void showNotification(String message) {
        if (this.playlistFragment == null) {
            return;
        }
        if (this.playlistFragment.notificationPane != null && this.playlistFragment.notificationMessage != null) {
            this.playlistFragment.notificationMessage.setText(message);
            this.playlistFragment.notificationPane.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static helper that hides the playlist's notification pane, and does nothing if the fragment
     * is null.
     */
    public static void refreshPlaylist(PlaybackActivity activity) {
        if (activity.playlistFragment != null) {
            activity.playlistFragment.hideNotification();
        }
    }

    /**
     * Hands the stored state, which may be null, to the player and then plays currentItem with the
     * same true flag onChannelSelected passes.
     */
    public final void applyPlaybackState() {
        if (this.playerFragment == null){
            return;
        }
        this.playerFragment.playbackState = this.playbackState;
        this.playerFragment.playChannel(this.currentItem, true);
    }

    /**
     * Decodes the string from onPlaybackStateChanged on the computation scheduler. A null input
     * makes decode throw, so the callable returns null, and RxJava reports that as an error. The
     * empty error handler swallows it, leaving pendingRestore untouched.
     */
    public final void restoreState(String serializedState) {
        Disposable disposable = Single.fromCallable(() -> {
            byte[] bytes;
            try {
                bytes = Base64.decode(serializedState, Base64.NO_WRAP);
            } catch (Exception ex) {
                return null;
            }
            return PlayerFragment.PlaybackState.fromBytes(bytes);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(playbackState -> {
            // A decoded state sets pendingRestore. If a channel can be found, the state is applied
            // right away.
            PlaybackActivity.this.playbackState = playbackState;
            PlaybackActivity.this.pendingRestore = true;
            if (PlaybackActivity.this.currentItem == null) {
                // Tries the saved list position when no channel is known yet. If the result is
                // still null, nothing plays here.
                PlaybackActivity.this.currentItem = PlaybackActivity.this.playlistFragment.selectChannel(PlaybackActivity.this.playlistPosition);
            }
            if (PlaybackActivity.this.currentItem != null) {
                PlaybackActivity.this.applyPlaybackState();
            }
        }, error -> {});
        this.disposables.add(disposable);
    }

        @Override
        public boolean onChannelLongClicked(Channel channel, int pos) { if (channel == null) {
            return false;
        }

        if (MainService.isRunning()) {
            showNotification("Please wait");
            Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (playlistFragment == null) {
            return false;
        }

        AppDatabase database = AppDatabase.getInstance(this.getApplicationContext());
        channel.favorite = !channel.favorite;

        // Un-favoriting inside the favorites group removes the row, so the selection moves to a
        // neighbour. In every other case only that row is redrawn.
        boolean isFavoritesGroup = playlistFragment.favoritesGroup != null &&
                Objects.equals(playlistFragment.getCurrentGroup(), playlistFragment.favoritesGroup);

        if (isFavoritesGroup && !channel.favorite) {
            PlaylistFragment fragment = playlistFragment;

            // A position of -1 falls back to the current playlist position.
            int position = pos == -1 ? playlistPosition : pos;

            if (fragment.channelAdapter != null && fragment.playlistView != null) {
                // For example, with 10 rows and position 3, itemCount becomes 9 and the next
                // selection is 2. At position 0 the next index also comes out as 0, so the
                // selection jumps to the last index. With a single row, index 0 is selected.
                int itemCount = fragment.channelAdapter.getItemCount() - 1;
                int nextPosition = Math.max(position - 1, 0);

                if (nextPosition < itemCount) {
                    if (nextPosition == position) {
                        nextPosition = itemCount;
                    }
                    fragment.playlistView.setSelectedPosition(nextPosition, false);
                } else if (itemCount + 1 > 0) {
                    fragment.playlistView.setSelectedPosition(0, false);
                }
            }
        } else {
            PlaylistFragment fragment = playlistFragment;

            int position = pos == -1 ? playlistPosition : pos;

            if (fragment.channelAdapter != null) {
                fragment.channelAdapter.notifyItemChanged(position);
            }
        }

        if (channel.favorite) {
            Toast.makeText(this, "Added `" + channel.displayName + '`', Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Removed `" + channel.displayName + '`', Toast.LENGTH_SHORT).show();
        }

        Disposable disposable = Single.fromCallable(() -> {
            // favOrder is set to one more than the stored maximum on both adds and removes, and
            // the update runs in the same io callable.
            channel.favOrder = database.getChannelDao().getMaxFavOrder() + 1;
            return database.getChannelDao().updateChannels(channel);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                }, error -> {
                    // On a failed write, the in-memory flag is flipped back and a toast is shown.
                    channel.favorite = !channel.favorite;
                    Toast.makeText(PlaybackActivity.this, "Could not add to favorite", Toast.LENGTH_SHORT).show();
                });

        disposables.add(disposable);
        return true;
    }


    @Override
    public void onMenuItemChosen(int position) {
        // The grid is hidden first. Position 0 opens the guide, 1 search, 2 settings, and 3 stops
        // the service and closes the activity; any other position only hides the grid.
        hideGridFragment();
        if (position == 0) {
            startActivity(new Intent(this, EpgActivity.class));
        } else if (position == 1) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (position == 2) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (position == 3) {
            stopService(new Intent(this, MainService.class));
            finish();
        }
    }
    @Override
    public void onChannelSelected(Channel channel, int pos, String group, int groupPosition) {
        // The channel and position are recorded even when the player is missing, so a later
        // onReady or restoreState can still use them.
        if (channel == null) {return;} currentItem = channel; playlistPosition = pos;
        // Selecting the channel that is already playing closes the playlist and refreshes the
        // controls instead of restarting playback.
        if (playerFragment == null) { return; } if (channel.equals(playerFragment.channel)) {
            this.hidePlaylist();
            PlayerFragment playerFragment = this.playerFragment;
            if (playerFragment.channel != null) {
                PlayerControlView playerControlView = playerFragment.playerControlView;
                if (playerControlView != null && playerFragment.player != null) {
                    // The control update runs only when the pending number differs from the
                    // channel's number. Setting pending afterwards makes repeated selects of the
                    // same channel skip it.
                    if (playerFragment.pendingChannelNumber != playerFragment.channel.number) {
                        playerControlView.update(playerFragment.lastChannelNumber == playerFragment.channel.number);
                    }
                    playerFragment.pendingChannelNumber = playerFragment.channel.number;
                }
            }
        } else {
            if (PlaybackActivity.this.playlistVisible && playlistFragment != null) {
                playlistFragment.showChannelPlaying(channel);
            }
            // Saves the list position, group name and group position that onCreate and onReady
            // read back on the next start. The playing marker is shown only when the playlist is
            // open.
            PreferenceManager.getDefaultSharedPreferences(PlaybackActivity.this.getApplicationContext()).edit().putInt("playlist_position", pos).putString("group", group).putInt("group_position", groupPosition).apply();
            PlaybackActivity.this.playerFragment.playChannel(channel, true);
        }
    }
    /**
     * Posted 3 s after each volume key press. Transaction errors are ignored.
     */
    public Runnable hideVolumeRunnable = () -> {
        if (volumeFragment != null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                transaction.hide(volumeFragment);
                transaction.commit();
            } catch (Throwable ignore) {
            }
        }
    };

    public final void hidePlaylist() {
        if(!MainService.isRunning()){this.playlistFragment.hideNotification();}
        try {
            if (this.playlistFragment != null) {
                // The playing marker is cleared before the playlist is hidden.
                this.playlistFragment.clearChannelPlaying();
            }
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
            transaction.hide(this.playlistFragment);
            transaction.commit();
            this.playlistVisible = false;
            // If the user browsed to another group without choosing a channel, the group list is
            // set back to the last used group. For example, a selected index of 4 with a last
            // position of 2 is reset to 2.
            if(this.playlistFragment!=null && this.playlistFragment.groupsRecyclerView!=null && this.playlistFragment.selectedGroupIndex != this.playlistFragment.lastGroupPosition){
                this.playlistFragment.groupsRecyclerView.setSelectedPosition(this.playlistFragment.lastGroupPosition, true);
                this.playlistFragment.selectedGroupIndex = this.playlistFragment.lastGroupPosition;
            }
            this.focusPlayer();
        } catch (Throwable ignore) {
        }
    }
    @Override
    public void onChannelNumberEntered(int number) {
        if (playlistFragment == null) {
            return;
        }
        try {
            playlistFragment.selectGroup(1);
            playlistFragment.selectChannel(number);

            // Runs when the adapter completes the requested selection, with the group the fragment
            // then reports.
            ChannelListAdapter.ItemSelectListener listener = (index, channel) -> {
                if (playlistFragment == null) {
                    return;
                }
                onChannelSelected(channel, number, playlistFragment.getCurrentGroup(), playlistFragment.lastGroupPosition);
            };
            PlaylistFragment fragment = playlistFragment;
            if (fragment.channelAdapter != null) {
                fragment.channelAdapter.requestSelection(number, 1, listener);
            }
        } catch (Throwable ignore) {
        }
    }
    /**
     * Shows the volume overlay with a fade. An IllegalStateException from the transaction is
     * ignored.
     */
    public final void showVolume() {
        if(null == this.volumeFragment) return;
        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
            transaction.show(this.volumeFragment);
            transaction.commit();
        } catch (IllegalStateException ignored) { }
    }
    /**
     * Hides the grid, clears gridVisible and gives focus back to the player. Any exception skips
     * these steps.
     */
    public final void hideGridFragment() {
        if(this.gridFragment == null) { return; }
    try {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.hide(this.gridFragment);
        transaction.commit();
        this.gridVisible = false;
        this.focusPlayer();
    } catch (Throwable ignore) { }
    }
}
