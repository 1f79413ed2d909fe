/*
 * Hosts a live-channel video player. It builds an ExoPlayer instance with an OkHttp-backed data
 * source, a tuned load control and a retry error policy, then plays whichever Channel is handed to
 * playChannel, choosing a DASH, SmoothStreaming, HLS, progressive or RTMP source from the URI. The
 * player is created in onStart or onResume and released in onStop or onPause depending on the SDK
 * level, so playChannel only takes effect between those calls. Key and touch events arrive through
 * ScreenLayout and become control, channel-switch and numeric channel-entry requests on the host's
 * PlayerActionListener. A PlaybackState keeps URI, window, position and track parameters so
 * replaying the same URI resumes, and PlayerEventListener drives automatic reconnects and the
 * audio-only display.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.network.cache.ViewUtils;
import app.program.entity.Channel;
import app.ui.presenter.PlaybackErrorMessages;
import app.ui.support.SwipeGestureListener;
import app.viewmodel.PlayerViewModel;

import app.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.PlayerControlView;
import com.veldavex.mkctv.presentation.view.custom.ScreenLayout;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.C.ContentType;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import media.player.RetryErrorHandlingPolicy;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives key and touch events from ScreenLayout once initializePlayer registers it as that
 * layout's handlers; the host activity must implement PlayerActionListener or attaching fails.
 */
public class PlayerFragment extends Fragment implements ScreenLayout.KeyEventHandler, ScreenLayout.TouchEventHandler {
    /**
     * Set in onCreateView by ButterKnife and used in onDestroy to release the bindings.
     */
    public Unbinder unbinder;
    @BindView(R.id.player_view)
    public PlayerView playerView;
    @BindView(R.id.control_view)
    public PlayerControlView playerControlView;
    @BindView(R.id.audio_track_title)
    public TextView audioTrackTitle;
    @BindView(R.id.audio_track)
    public View audioTrackView;
    @BindView(R.id.container)
    public ScreenLayout screenLayout;
    @BindView(R.id.top_channel_number_view)
    public TextView channelNumberView;
    /**
     * Created anew by each initializePlayer call and nulled by releasePlayer; playChannel does
     * nothing and the settings button returns early while it is null.
     */
    public DefaultTrackSelector trackSelector;
    public DefaultExtractorsFactory extractorsFactory;
    public OkHttpClient httpClient;
    public Channel channel;
    public PlaybackState playbackState;
    public RetryErrorHandlingPolicy loadErrorPolicy;
    public PlaybackErrorMessages errorMessageProvider;
    /**
     * Last track groups seen by onTracksChanged, compared by reference so a repeated report of the
     * same array is skipped; reset to null on each player build.
     */
    public TrackGroupArray trackGroups;
    public SimpleExoPlayer player;
    public GestureDetector gestureDetector;
    public PlayerActionListener actionListener;
    /**
     * Player state from the previous onPlayerStateChanged call, -1 before the first one; the
     * STATE_ENDED branch uses it to choose a delayed or an immediate reconnect.
     */
    public int lastPlaybackState = -1;
    /**
     * Channel that was current before the latest playChannel call; onTracksChanged only shows
     * unsupported-format toasts when it differs, by reference, from the current channel.
     */
    public Channel previousChannel = null;
    /**
     * Guards against opening a second track dialog; set when one opens and cleared by its dismiss
     * listener.
     */
    public boolean trackSelectionShown;
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
    /**
     * Passed to the load control as the buffer required before playback starts; it is read when
     * initializePlayer runs, so a change only applies to the next player built.
     */
    public int bufferSizeMs = 5000; // 5 sec
    /**
     * Replays the current channel with modifyChannelState false, so controls and
     * pendingChannelNumber are untouched; posted on playerView for delayed reconnects and removed
     * on every state change and on release.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(channel, false);
        }
    };
    /**
     * Number of the channel that last reached STATE_READY; reset to -1 on release.
     */
    public int lastChannelNumber = -1;
    /**
     * Number of the channel most recently started with modifyChannelState true; reset to -1 on
     * release.
     */
    public int pendingChannelNumber = -1;
    /**
     * Obtained in onActivityCreated, which runs before onStart, so initializePlayer can hand it to
     * the control view.
     */
    public PlayerViewModel viewModel;

    public PlayerFragment() {
    }

    /**
     * Static entry point that PlayerEventListener uses to save the outer fragment's state on each
     * track change.
     */
    public static void savePlaybackStateOf(PlayerFragment playerFragment) {
        playerFragment.savePlaybackState();
    }

    /**
     * Builds a fresh player and wires it to the views; it needs an attached activity and an
     * existing root view, so it must run after onCreateView. It does not release a player already
     * held; the lifecycle methods call releasePlayer before it runs again.
     */
    public final void initializePlayer() {
        FragmentActivity activity = getActivity();
        // Without an attached activity nothing is built and the fields keep their previous values.
        if (activity == null) {
            return;
        }

        // The host is notified through onChannelDown at the start of every player build, before
        // any player exists.
        if (actionListener != null) {
            actionListener.onChannelDown();
        }

        View rootView = getView();

        // Fails fast with a NullPointerException when called before onCreateView has produced the
        // root view.
        Objects.requireNonNull(rootView, "onCreateView must be called before calling initializePlayer. Root view is " +
                "null");

        // Views are looked up again from the root view because releasePlayer nulls playerView and
        // screenLayout, and a rebuild must restore them.
        playerView = rootView.findViewById(R.id.player_view);
        audioTrackTitle = rootView.findViewById(R.id.audio_track_title);
        audioTrackView = rootView.findViewById(R.id.audio_track);
        channelNumberView = rootView.findViewById(R.id.top_channel_number_view);
        playerControlView = rootView.findViewById(R.id.control_view);
        playerControlView.setViewModel(viewModel);
        screenLayout = rootView.findViewById(R.id.container);
        // Registering the fragment here routes the layout's key and touch events to handleKeyEvent
        // and handleTouchEvent.
        screenLayout.setDispatchKeyEventHandler(this);
        screenLayout.setDispatchTouchEventHandler(this);

        // The buffering spinner appears only while buffering with play-when-ready set.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        errorMessageProvider = new PlaybackErrorMessages(activity);
        playerView.setErrorMessageProvider(errorMessageProvider);

        loadErrorPolicy = new RetryErrorHandlingPolicy();
        // Called by the retry policy on each failed load; it decides whether the error becomes an
        // on-screen message.
        loadErrorPolicy.retryListener = (retryDataSpec, loadable, exception, errorCount) -> {
            if (getActivity() == null) {
                return;
            }

            // Do not show retry error message until a specified retry count.
            if (!(exception instanceof SocketTimeoutException)) {
                // A non-timeout error stays silent for its first 10 occurrences: errorCount 10
                // returns here, 11 falls through to the EOF check. Socket timeouts skip this gate
                // and are reported from the first retry.
                if (errorCount > 10) {
                    // Do nothing
                } else {
                    return;
                }
            }

            // Do not show such errors
            if (!(exception instanceof EOFException) &&
                    !(exception instanceof HttpDataSource.HttpDataSourceException && exception.getCause() instanceof IOException && exception.getCause().getCause() instanceof EOFException)) {
                // End-of-stream errors, either a bare EOFException or an HTTP data source error
                // whose cause's cause is one, are never shown; other messages are set through
                // runOnUiThread because they touch views.
                getActivity().runOnUiThread(() -> {
                    if (errorMessageProvider != null && playerView != null) {
                        String message = errorMessageProvider.describeError(exception);

                        // A null description leaves the current message unchanged.
                        if (message == null) {
                            return;
                        }

                        playerView.setCustomErrorMessage(message);
                    }
                });
            }
        };

        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the selector switch between renditions of an adaptive stream.
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // Cleared so the first onTracksChanged of the new player is never taken for a repeat of
        // the old player's groups.
        trackGroups = null;

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        // EXTENSION_RENDERER_MODE_ON makes extension renderers available alongside the built-in
        // ones, with the built-in ones preferred.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // Arguments follow ExoPlayer's order: minimum buffer 15 s, maximum 50 s, bufferSizeMs
        // before starting (5000 ms by default) and 5 s after a rebuffer. Prioritizing time with no
        // byte target bounds buffering by these durations rather than by memory size.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(15 * 1000, 50 * 1000, bufferSizeMs, 5 * 1000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .createDefaultLoadControl();

        extractorsFactory = new DefaultExtractorsFactory()
                // Allow non-IDR keyframes in transport streams
                .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        // Starts from the shared timeout settings and adds an HTTP cache; every OkHttp data source
        // that playChannel creates uses this client.
        OkHttpClient.Builder httpClientBuilder = AppHelpers.timeoutClientBuilder();

        Cache cache = MainApplication.httpCache;

        // Falls back to a new cache of 50 * 1024 * 1024 = 52,428,800 bytes in the application's
        // cache directory when no shared cache exists.
        if (cache == null) {
            cache = new Cache(MainApplication.httpCacheDir, 50L * 1024 * 1024);
        }

        httpClientBuilder.cache(cache);

        httpClient = httpClientBuilder.build();

        player = new SimpleExoPlayer.Builder(activity
                , renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).build(
        );

        // The listener drives reconnects, the audio-only display and state saving; because
        // play-when-ready is set, playback starts as soon as a prepared source is ready.
        player.addListener(new PlayerEventListener());
        player.setPlayWhenReady(true);

        Objects.requireNonNull(playerView, "The player view cannot be null");

        // The resize mode comes from the fragment arguments read in onCreate and defaults to fill.
        playerView.setResizeMode(resizeMode);
        playerView.setPlayer(player);
        // The built-in controller is disabled, leaving all playback controls to the custom control
        // view.
        playerView.setUseController(false);
        playerView.setClickable(false);

        playerControlView.setPlayer(player);
        playerControlView.show();

        // A click re-shows the controls only when they are already visible, then asks the host for
        // its controls; with no host attached the click does nothing.
        screenLayout.setOnClickListener(v -> {
            if (actionListener != null) {
                if (playerControlView != null && playerControlView.isShowing()) {
                    playerControlView.show();
                }

                actionListener.onControlsRequested();
            }
        });

        // Focus on the layout lets it receive D-pad key events.
        screenLayout.requestFocus();

        if (playerControlView != null) {
            // Flips the star on the control view first, then reports the current channel to the
            // host through onChannelLongClicked with position -1.
            playerControlView.setFavoriteToggleListener(v -> {
                if (playerControlView == null) {
                    return;
                }

                if (actionListener != null) {
                    playerControlView.setFavorite(!playerControlView.isFavorite());

                    // Call to the change favorite status
                    actionListener.onChannelLongClicked(channel, -1);
                }
            });

            // Opens the track dialog only when none is open and the selector has tracks to choose
            // from, so repeated clicks open at most one dialog.
            playerControlView.setSettingsClickListener(v -> {
                if (trackSelector == null) {
                    return;
                }

                if (!trackSelectionShown && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
                    trackSelectionShown = true;

                    DialogInterface.OnDismissListener dismissListener = dialogInterface -> {
                        trackSelectionShown = false;
                    };

                    TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.createForTrackSelector(
                            trackSelector, dismissListener);

                    if (getActivity() == null) {
                        return;
                    }

                    trackSelectionDialog.show(getActivity().getSupportFragmentManager(),
                            /* tag= */ null);
                }
            });
        }

        // The anonymous subclass only forwards flings to GestureHandler; handleTouchEvent feeds
        // this detector.
        gestureDetector = new GestureDetector(getContext(), new GestureHandler(this) {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * Saves state, releases the player and drops the views and helpers it built, so
     * initializePlayer must run before playChannel works again. Nothing happens when no player
     * exists, and any Throwable raised here is swallowed.
     */
    public final void releasePlayer() {
        try {
            if (player != null) {
                if (playbackState != null) {
                    // State is captured before release, while the player can still report its
                    // position.
                    savePlaybackState();
                }

                player.release();

                player = null;
                this.pendingChannelNumber = -1;
                this.lastChannelNumber = -1;

                if (playerView != null) {
                    // Pending reconnects are cancelled before the view reference is dropped, so no
                    // queued retryRunnable runs against the released player.
                    playerView.removeCallbacks(retryRunnable);
                }

                playerView = null;
                screenLayout = null;
                trackSelector = null;
                gestureDetector = null;
                errorMessageProvider = null;
                loadErrorPolicy = null;
                extractorsFactory = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies the selector's track parameters and the player's position into playbackState and
     * hands that same object to the host; with a null selector or player those parts are left
     * unchanged.
     */
    public final void savePlaybackState() {
        if (playbackState == null) {
            return;
        }

        PlaybackState.captureTrackParameters(playbackState, trackSelector);
        playbackState.capturePlayer(player);

        if (actionListener != null) {
            actionListener.onPlaybackStateChanged(this.playbackState);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The host is told the fragment is ready before the view model exists.
        super.onActivityCreated(savedInstanceState);

        if (actionListener != null) {
            actionListener.onFragmentReady();
        }

        viewModel = ViewModelProviders.of(this).get(PlayerViewModel.class);

        // get the focus so it can listen for presses
        if (screenLayout != null) {
            screenLayout.requestFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that is not a PlayerActionListener fails with a RuntimeException.
        if (context instanceof PlayerActionListener) {
            actionListener = (PlayerActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnActionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RESIZE_MODE and BUFFER_SIZE arguments override the field defaults; with no arguments
        // bundle both defaults stay.
        Bundle args = getArguments();
        if (args != null) {
            resizeMode = args.getInt("RESIZE_MODE", resizeMode);
            // With no "BUFFER_SIZE" argument the 5000 ms default stays.
            bufferSizeMs = args.getInt("BUFFER_SIZE", bufferSizeMs);
        }

        // Each creation starts with an empty state whose window index is unset, so nothing is
        // resumed from it.
        playbackState = new PlaybackState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        // ButterKnife fills the @BindView fields from this layout; the unbinder is released in
        // onDestroy.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference; call sites that check it for null then skip their callbacks.
        actionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // On SDK M and below the player lives from onResume to onPause; above M it lives from
        // onStart to onStop, so this branch pairs with onResume.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
        }

        // Release runs on every pause regardless of SDK level, so above M onResume has to rebuild
        // the player after a pause.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on M and below, and on newer SDKs when onPause released the player without
        // onStop following.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();

            if (playerView != null) {
                playerView.onResume();
            }
        }

        // The current channel is replayed on every resume with modifyChannelState true, which may
        // show the controls for it; a null channel returns at once.
        playChannel(channel, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above M the player is built here, so the following onResume finds it non-null and skips
        // a second build.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();

            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart above M; on older SDKs onPause has already released, so the release
        // below finds no player.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
        }

        releasePlayer();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Swipes go to the gesture detector; taps still reach the screen's click listener.
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    /**
     * Gesture listener of the player screen; SwipeGestureListener reaches the fragment through it.
     */
    public static class GestureHandler extends SwipeGestureListener {
        public final PlayerFragment fragment;

        public GestureHandler(PlayerFragment fragment) {
            this.fragment = fragment;
        }
    }

    public void showControls() {
        // Does nothing until the control view has been looked up.
        if (playerControlView == null) {
            return;
        }
        playerControlView.show();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Key-up events are reported as unhandled, so each press acts only on key-down.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        // While a control has focus, only D-pad up on the top row is consumed, to re-show the
        // controls; every other key is left to the focused control.
        if (playerControlView != null && playerControlView.hasFocusedControl()) {
            // the controller has focus so let it handle the event
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && playerControlView.isTopRowFocused()) {
                playerControlView.show();
                return true;
            } else {
                return false;
            }
        }

        switch (keyCode) {
            // Up shows the channel info and moves focus into the controls, which makes later keys
            // take the branch above.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (playerControlView != null) {
                    playerControlView.showChannelInfo();
                    playerControlView.requestControlFocus();
                }

                return true;

            // Right and left are consumed even when no host is attached.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (actionListener != null) {
                    actionListener.onChannelUp();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (actionListener != null) {
                    actionListener.onPreviousChannel();
                }
                return true;
            default:
                // Digit keys build a channel number shown zero-padded; the first digit opens the
                // view and starts a 2.5 s timer, after which the shown number minus one is sent as
                // an index. Example: 5 then 3 shows 0005, then 0053, and calls
                // onChannelNumberEntered(52).
                char c = event.getNumber();
                if (channelNumberView != null && actionListener != null && Character.isDigit(c)) {
                    if (!channelNumberView.isShown()) {
                        // Resetting to 0000 makes the first digit below start a new number instead
                        // of extending an old one.
                        channelNumberView.setText("0000");
                        channelNumberView.setVisibility(View.VISIBLE);
                        this.channelNumberView.postDelayed(() -> {
                            int number = Integer.parseInt(channelNumberView.getText().toString());

                            // A number of 0, as after typing only zeros, is dropped; the timer
                            // starts with the first digit, so later digits do not extend the 2.5 s
                            // window.
                            if (number > 0 && channelNumberView.getText().length() <= 5) {
                                actionListener.onChannelNumberEntered(number - 1);
                            }

                            this.channelNumberView.setVisibility(View.GONE);
                        }, 2500);
                    }

                    StringBuilder sb = new StringBuilder();
                    String stringEntered = channelNumberView.getText().toString();
                    int intVal = Integer.parseInt(stringEntered);
                    // A digit is appended while the shown number is nonzero and shorter than five
                    // characters; otherwise it starts over. Example: 1234 then 5 shows 12345, and
                    // a sixth digit 6 restarts at 0006.
                    if (intVal > 0 && stringEntered.length() < 5) {
                        sb.append(Integer.toString(intVal));
                        sb.append(Character.toString(c));
                    } else {
                        sb = new StringBuilder(Character.toString(c));
                    }

                    // %04d pads to four digits but lets five-digit numbers through unchanged.
                    channelNumberView.setText(String.format(Locale.US, "%04d", Integer.parseInt(sb.toString())));

                    return true;
                }
                return false;
        }
    }

    /**
     * Reads the same keys as onCreate, but a missing BUFFER_SIZE yields 0 here since no default is
     * passed; neither value reaches a player until initializePlayer runs again.
     */
    public final void restoreState(Bundle args) {
        resizeMode = args.getInt("RESIZE_MODE", resizeMode);
        bufferSizeMs = args.getInt("BUFFER_SIZE");
    }

    /**
     * Switches to a channel, or replays it when retryRunnable or STATE_ENDED passes the same one.
     * The channel is recorded even when it is null or when the views and selector are missing, so
     * a later onResume plays it once a player exists.
     */
    public void playChannel(Channel channel, boolean modifyChannelState) {
        this.previousChannel = this.channel;
        this.channel = channel;

        if (channel == null) {
            return;
        }

        if (playerView != null && trackSelector != null && playerControlView != null) {
            // A different URI gets a fresh state, so a saved position is reused only when the same
            // stream plays again.
            if (playbackState == null || !Objects.equals(channel.uri, playbackState.channelUri)) {
                playbackState = new PlaybackState();
                playbackState.channelUri = channel.uri;
            }

            // Clears any retry error message left from the previous stream.
            playerView.setCustomErrorMessage(null);
            playerControlView.setChannel(this.channel);
            // Track choices saved for this URI, or defaults for a new one, are applied before the
            // source is prepared.
            trackSelector.setParameters(playbackState.trackParameters);

            MediaSource mediaSource;

            Objects.requireNonNull(getContext(), "getContext() cannot be null prepare media failed");

            Uri streamUri = Uri.parse(channel.uri);

            // RTMP URIs use the RTMP data source; the rest go through the shared OkHttp client.
            // For the playlist fallback below: with three configured agents, playlistId 2 uses the
            // third agent and playlistId 3 falls back to the default one.
            if (channel.uri.startsWith("rtmp://")) {
                mediaSource = buildMediaSource(streamUri,
                        new RtmpDataSourceFactory());
            } else if (TextUtils.isEmpty(channel.userAgent)) {
                // Without a channel user agent, the configured agent of its playlist (playlistId) is used
                // only if that index is within the list, then the default agent, then an empty
                // string.
                mediaSource = buildMediaSource(streamUri,
                        new OkHttpDataSourceFactory(httpClient,
                                (MainApplication.config != null && ((MainApplication.config.getUserAgents().length - 1) >= channel.playlistId)) ? MainApplication.config.getUserAgents()[channel.playlistId] : MainApplication.userAgent == null ? "" : MainApplication.userAgent));
            } else {
                mediaSource = buildMediaSource(streamUri,
                        new OkHttpDataSourceFactory(httpClient, channel.userAgent));
            }

            // When buildMediaSource cannot map the type, the player is stopped and reset rather
            // than left on the old source.
            if (mediaSource == null) {
                player.stop(true);
            } else {
                boolean haveResumePosition = false;
                // After the replacement above the URIs match here, so resuming depends on a saved
                // window index; a fresh state has none and prepare starts at the default position.
                if (Objects.equals(channel.uri, playbackState.channelUri)) {
                    haveResumePosition = playbackState.windowIndex != C.INDEX_UNSET;

                    if (haveResumePosition) {
                        player.seekTo(playbackState.windowIndex, playbackState.contentPosition);
                    }
                }

                // The second argument resets the position only when no seek was made; the third
                // keeps rather than resets the player state.
                player.prepare(mediaSource, !haveResumePosition, false);
                player.setPlayWhenReady(true);
            }

            // Show the controls for the new channel unless track selection is enabled.
            if (modifyChannelState && actionListener != null && !actionListener.isTrackSelectionEnabled()) {
                // Records the number of the channel being switched to and shows the controls for
                // it.
                pendingChannelNumber = this.channel.number;
                playerControlView.show(false);
            }
        }
    }

    /**
     * Picks the source type with Util.inferContentType, which judges by the path's extension, for
     * example .m3u8 as HLS and .mpd as DASH; anything else is TYPE_OTHER and played progressively
     * with the TS flags from initializePlayer. All sources share loadErrorPolicy, whose retry
     * listener initializePlayer set; the default branch returns null.
     */
    public final MediaSource buildMediaSource(Uri uri, DataSource.Factory mediaDataSourceFactory) {
        @ContentType int type = Util.inferContentType(uri, null);

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory)
                        .setLoadErrorHandlingPolicy(loadErrorPolicy)
                        .createMediaSource(uri);
            default: {
                return null;
            }
        }
    }

    /**
     * Callbacks the host activity provides; onAttach enforces it and onDetach clears the
     * reference.
     */
    public interface PlayerActionListener {
        void onFragmentReady();

        /**
         * The favorite toggle calls this with position -1.
         */
        boolean onChannelLongClicked(Channel channel, int position);

        boolean isTrackSelectionEnabled();

        /**
         * Receives the typed number minus one, so a typed channel 1 arrives as 0.
         */
        void onChannelNumberEntered(int number);

        void onChannelUp();

        void onChannelDown();

        void onVideoFormatChanged(Format format);

        void onControlsRequested();

        /**
         * Receives the fragment's own PlaybackState object, the same instance the fragment keeps
         * updating.
         */
        void onPlaybackStateChanged(PlaybackState playbackState);

        void onPreviousChannel();
    }

    /**
     * Per-stream resume data that playChannel replaces whenever the channel URI changes; fromBytes
     * rebuilds it from marshalled parcel bytes.
     */
    public static class PlaybackState implements Parcelable {
        public static final Creator<PlaybackState> CREATOR = new Creator<PlaybackState>() {
            @Override
            public PlaybackState createFromParcel(Parcel in) {
                return new PlaybackState(in);
            }

            @Override
            public PlaybackState[] newArray(int size) {
                return new PlaybackState[size];
            }
        };
        public String channelUri = "";
        /**
         * Defaults to selector parameters with nothing overridden.
         */
        public DefaultTrackSelector.Parameters trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
        public boolean playWhenReady = true;
        /**
         * INDEX_UNSET marks a state with no saved position; playChannel seeks only when this is
         * set.
         */
        public int windowIndex = C.INDEX_UNSET;
        public long contentPosition = C.TIME_UNSET;

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other misreads every restored state.
         */
        public PlaybackState(Parcel in) {
            channelUri = in.readString();
            playWhenReady = in.readByte() == 1;
            windowIndex = in.readInt();
            contentPosition = in.readLong();
            trackParameters = in.readParcelable(DefaultTrackSelector.Parameters.class.getClassLoader());
        }

        public PlaybackState() {
        }

        public static void captureTrackParameters(PlaybackState playbackState, DefaultTrackSelector trackSelector) {
            playbackState.captureTrackParameters(trackSelector);
        }

        public static PlaybackState fromBytes(byte[] bytes) {
            // Returns null for null input and for any bytes that fail to parse, so callers must
            // handle a missing state.
            if (bytes == null) {
                return null;
            }

            try {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the data position at the end, so it is rewound before the
                // fields are read.
                parcel.setDataPosition(0);
                PlaybackState state = CREATOR.createFromParcel(parcel);
                parcel.recycle();
                return state;
            } catch (Throwable ignored) {
            }

            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(channelUri);
            dest.writeByte((byte) (playWhenReady ? 1 : 0));
            dest.writeInt(windowIndex);
            dest.writeLong(contentPosition);
            dest.writeParcelable(trackParameters, flags);
        }

        public final void capturePlayer(Player player) {
            if (player != null) {
                playWhenReady = player.getPlayWhenReady();
                windowIndex = player.getCurrentWindowIndex();
                // A negative content position is stored as 0, so a later seek never gets a
                // negative time.
                contentPosition = Math.max(0L, player.getContentPosition());
            }
        }

        public final void captureTrackParameters(DefaultTrackSelector trackSelector) {
            // A null selector keeps the previously stored parameters.
            if (trackSelector != null) {
                trackParameters = trackSelector.getParameters();
            }
        }
    }

    /**
     * Inner class so it can read and change the fragment's player, views and retry state; each
     * player built in initializePlayer gets a new instance.
     */
    public class PlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            // State is saved on every track report, before the repeat check, so the saved track
            // choices stay current.
            savePlaybackStateOf(PlayerFragment.this);

            if (tracks == trackGroups) {
                return;
            }

            // Retrieve the track mapper.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                    trackSelector.getCurrentMappedTrackInfo();
            // Toasts appear only on a channel change, not when a reconnect replays the same
            // channel object, and only once mapped track info exists.
            if (mappedTrackInfo != null && !(previousChannel == channel)) {
                // Show a toast if any of the renderers does not support the format
                boolean hasUnsupportedVideo = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
                boolean hasUnsupportedAudio = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS;

                // When both are unsupported, one combined message is shown instead of two.
                if (hasUnsupportedAudio && hasUnsupportedVideo) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_audio_video), Toast.LENGTH_LONG).show();
                } else if (hasUnsupportedVideo) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_video), Toast.LENGTH_LONG).show();
                } else if (hasUnsupportedAudio) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_unsupported_audio), Toast.LENGTH_LONG).show();
                }
            }

            trackGroups = tracks;

            // The audio overlay is considered only for streams with exactly one track group; with
            // any other count it is hidden.
            if (trackGroups.length == 1) {
                boolean isOnlyAudioTrack = true;

                for (int i = 0; i < trackGroups.length; ++i) {
                    TrackGroup trackGroup = trackGroups.get(i);

                    for (int j = 0; j < trackGroup.length; ++j) {
                        Format format = trackGroup.getFormat(j);

                        // Formats without a MIME type count neither way, so a group with no known
                        // type is treated as audio-only.
                        if (format == null || format.sampleMimeType == null) {
                            continue;
                        }

                        if (!format.sampleMimeType.startsWith("audio/")) {
                            isOnlyAudioTrack = false;
                            break;
                        }
                    }
                }

                // For audio-only streams the channel's display name is shown over the player; a
                // missing channel gives an empty title.
                if (isOnlyAudioTrack) {
                    String audioTitle = channel == null ? "" : channel.displayName;

                    if (audioTrackView == null || audioTrackTitle == null) {
                        return;
                    }
                    audioTrackTitle.setText(audioTitle);
                    audioTrackView.setVisibility(View.VISIBLE);
                } else {
                    if (audioTrackView != null) {
                        audioTrackView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (audioTrackView != null) {
                    audioTrackView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Events after release are ignored, and lastPlaybackState is not updated for them.
            if (playerView == null) {
                return;
            }

            // Any scheduled reconnect is cancelled on every state change, so a stream that
            // recovers before the delay is not restarted.
            playerView.removeCallbacks(retryRunnable);

            // A stream with a dynamic window or unknown duration that stays buffering for 30 s is
            // replayed from scratch; other media just keep buffering.
            if (playbackState == Player.STATE_BUFFERING) {
                boolean needsRetry = (player != null
                        && (player.isCurrentWindowDynamic()
                        || player.getDuration() == C.TIME_UNSET));

                if (needsRetry) {
                    // Retry after 30 seconds
                    playerView.postDelayed(retryRunnable, 30000);
                }
            } else if (playbackState == Player.STATE_READY) {
                // Reaching READY records the channel as the last working one, clears error
                // messages and reports the video format to the host.
                if (channel != null) {
                    lastChannelNumber = channel.number;
                }

                playerView.setCustomErrorMessage(null);

                if (actionListener != null) {
                    actionListener.onVideoFormatChanged(player.getVideoFormat());

                    // Once playback starts the controls are hidden after a delay, unless the host
                    // has track selection enabled.
                    if (!actionListener.isTrackSelectionEnabled() && playerControlView != null && playerControlView.isShowing()) {
                        playerControlView.hideDelayed();
                    }
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // An end reached straight from buffering waits 5 s before reconnecting, so a
                // failing stream is not reopened in a tight loop; any other end replays at once.
                if (PlayerFragment.this.lastPlaybackState == Player.STATE_BUFFERING) {
                    // Reconnect after 5 seconds
                    playerView.postDelayed(retryRunnable, 5000);
                } else {
                    // Reconnect immediately
                    playChannel(channel, false);
                }
            }

            // Recorded last so the next call can compare against this state.
            lastPlaybackState = playbackState;
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        /**
         * Playback errors are left to the player view, which shows them through the error message
         * provider set in initializePlayer.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }
}
