/*
 * Builds its own layout in code: a row with the channel number and name, a programme line and a
 * row of buttons, all starting hidden. setChannel and update fill the texts, looking up the
 * current programme on a background executor. The result is posted back only if the channel is
 * unchanged by then. Every show or interaction restarts a single hideAction timer, so the view
 * hides that long after the last one; hide cancels the timer.
 */
package com.veldavex.mkctv.presentation.view.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.program.entity.Channel;
import app.program.entity.Program;
import app.viewmodel.PlayerViewModel;

import com.google.android.exoplayer2.Player;
import com.veldavex.mkctv.R;

import java.util.Locale;

/**
 * The player's controls: the channel's number and name with the programme on now, a favourite
 * toggle and a settings button. Shown, they hide themselves after a few seconds.
 */
public class PlayerControlView extends LinearLayout {
    /**
     * Milliseconds before the controls hide after a show or an interaction.
     */
    static final int SHOW_TIMEOUT_MS = 5000;

    public final TextView channelNumberView;
    public final TextView channelNameView;
    public final TextView programView;
    public final Button favoriteButton;
    public final Button settingsButton;
    public Channel channel;
    public Player player;
    public PlayerViewModel viewModel;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending hide before a
     * new one is posted.
     */
    private final Runnable hideAction = this::hide;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(R.color.control_background);
        LinearLayout info = new LinearLayout(context);
        channelNumberView = text(context, info);
        channelNameView = text(context, info);
        addView(info);
        programView = text(context, this);
        LinearLayout buttons = new LinearLayout(context);
        favoriteButton = button(context, buttons, R.string.favorite);
        settingsButton = button(context, buttons, R.string.settings);
        addView(buttons);
        // Starts GONE, so it takes no space until shown.
        setVisibility(GONE);
    }

    private static TextView text(Context context, LinearLayout parent) {
        TextView view = new TextView(context);
        view.setTextColor(context.getResources().getColor(R.color.control_text));
        // The padding is in raw pixels, not dp.
        view.setPadding(16, 8, 16, 8);
        parent.addView(view);
        return view;
    }

    private static Button button(Context context, LinearLayout parent, int text) {
        Button button = new Button(context);
        button.setText(text);
        button.setBackgroundResource(R.drawable.control_button);
        button.setTextColor(context.getResources().getColor(R.color.control_text));
        button.setFocusable(true);
        parent.addView(button);
        return button;
    }

    public void setViewModel(PlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
        // Changing the channel refreshes the texts without showing the controls.
        update(false);
    }

    /** Refreshes the channel info; the programme on now is looked up off the main thread. */
    public void update(boolean ready) {
        // Captured in a local so that the background lookup and its post both refer to the channel
        // as it is now.
        Channel current = channel;
        if (current == null) {
            return;
        }
        channelNumberView.setText(String.format(Locale.US, "%d", current.number));
        channelNameView.setText(current.displayName);
        setFavorite(current.favorite);
        // Cleared first, so the previous channel's programme is not left showing while the lookup
        // runs.
        programView.setText("");
        PlayerViewModel model = viewModel;
        if (model != null) {
            // queryItems runs on the shared AsyncTask pool, off the UI thread, and post brings its
            // result back to the UI thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                Program program = model.queryItems(current.tvgId, System.currentTimeMillis());
                post(() -> {
                    // The reference comparison drops a result that arrives after setChannel has
                    // switched channels; a null program leaves the line empty.
                    if (program != null && current == channel) {
                        programView.setText(program.getStartText() + " - " + program.getEndText() + "  " + program.title);
                    }
                });
            });
        }
        // With ready true the controls are also shown after the refresh; with false they are only
        // refreshed.
        if (ready) {
            show();
        }
    }

    /** Shows the controls; the focus stays where it is (UP moves it to them). */
    public void show() {
        show(false);
    }

    /** Shows the controls and restarts the hide timer; the focus moves to them when asked. */
    public void show(boolean requestFocus) {
        setVisibility(VISIBLE);
        // Focus is taken only when asked and not already on a button, so repeated shows do not
        // pull focus back to the favourite button.
        if (requestFocus && !hasFocusedControl()) {
            requestControlFocus();
        }
        // Every show restarts the full 5000 ms timeout.
        hideDelayed(SHOW_TIMEOUT_MS);
    }

    public void showChannelInfo() {
        update(false);
        show(false);
    }

    public void hide() {
        // Removing the queued hide first means none stays pending while the view is hidden.
        removeCallbacks(hideAction);
        setVisibility(GONE);
    }

    public void hideDelayed() {
        // Half the timeout, so 2500 ms.
        hideDelayed(SHOW_TIMEOUT_MS / 2);
    }

    private void hideDelayed(int delayMs) {
        removeCallbacks(hideAction);
        // Removing before posting keeps at most one hide pending, so the latest call decides when
        // the view hides.
        postDelayed(hideAction, delayMs);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isVisible() {
        return isShowing();
    }

    /** A key or touch while shown keeps the controls up. */
    public void onUserInteraction() {
        // Interactions while hidden do nothing, so they never bring the controls up.
        if (isShowing()) {
            hideDelayed(SHOW_TIMEOUT_MS);
        }
    }

    public void onSwipeUp() {
        showChannelInfo();
    }

    public void onSwipeDown() {
        hide();
    }

    public void setFavoriteToggleListener(View.OnClickListener listener) {
        favoriteButton.setOnClickListener(listener);
    }

    public void setSettingsClickListener(View.OnClickListener listener) {
        settingsButton.setOnClickListener(listener);
    }

    public void setFavorite(boolean favorite) {
        favoriteButton.setSelected(favorite);
        // The button's selected state and label together record the favourite state. isFavorite
        // reads it back from the button, so it reflects the last setFavorite call rather than the
        // channel.
        favoriteButton.setText(favorite ? R.string.unfavorite : R.string.favorite);
    }

    public boolean isFavorite() {
        return favoriteButton.isSelected();
    }

    public boolean hasFocusedControl() {
        // True when focus sits on either button.
        return favoriteButton.hasFocus() || settingsButton.hasFocus();
    }

    /** The buttons are the only row that takes focus. */
    public boolean isTopRowFocused() {
        return hasFocusedControl();
    }

    public void requestControlFocus() {
        // The favourite button is the one that takes focus first.
        favoriteButton.requestFocus();
    }
}
