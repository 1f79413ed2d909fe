/*
 * Full-screen program guide that shows channel rows against a time window, moves a time indicator
 * across it, pages the window in 30-minute steps and filters by day or channel group. onCreate
 * binds views and builds a TimeSlotPresenter, whose window (startSeconds, endSeconds, startMillis)
 * drives everything else. setupGuide must run before any method that touches guideAdapter: it
 * creates the GuideAdapter, wires the listeners and observes the ViewModel's paged channels. Day
 * picks, interval steps and group picks update shared fields and push the presenter's new window
 * into the adapter. refreshGuide reposts itself through the handler until onPause removes it.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.program.entity.ChannelWithPrograms;
import app.program.entity.Program;
import app.ui.contract.ResultCallback;
import app.ui.presenter.TimeSlotPresenter;
import app.viewmodel.ChannelViewModel;
import app.channel.list.DateRadioAdapter;
import app.channel.list.GuideAdapter;
import app.ui.listener.EpgPreDrawListener;
import app.network.cache.ViewUtils;

import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import butterknife.ButterKnife;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;
import com.veldavex.mkctv.presentation.view.fragments.SelectDayFragment;
import com.veldavex.mkctv.presentation.view.fragments.SelectGroupFragment;
import com.google.android.exoplayer2.util.Util;

import java.util.Objects;

public class EpgActivity extends AppCompatActivity implements ResultCallback,
        SelectGroupFragment.OnGroupSelectedListener, SelectDayFragment.OnDaySelectedListener {

    /**
     * ButterKnife.bind in onCreate fills these view fields through EpgActivity_ViewBinding, which
     * fails if a required id is absent from activity_epg; unbind sets them back to null.
     */
    public View content;
    public TextView headerCurrentDate;
    public LeanbackRecyclerView epgRecyclerView;
    public View header;
    public View timeIndicator;
    public TextView firstTimeSegment;
    public TextView secondTimeSegment;
    public TextView thirdTimeSegment;
    public TextView fourthTimeSegment;
    public ImageView currentProgramLogo;
    public TextView currentProgramTitle;
    public TextView currentProgramDesc;
    public View channelFilter;
    public TextView datePicker;
    public TextView channelFilterText;
    public ImageView featuredImage;
    public TextView programDuration;
    public TextView currentChannel;
    public View timesHeader;
    public View prevIntervalButton;
    public View nextIntervalButton;

    /**
     * Left edge of the time grid in pixels (timeOffset) and its width in pixels (timeSpan); only
     * setupGuide sets them, and updateTimeIndicator uses them to map seconds to an x position.
     */
    public int timeOffset = 0;
    public int timeSpan;

    public GuideAdapter guideAdapter;
    public ChannelViewModel viewModel;
    public String selectedGroup = "";
    public String previousGroup = "";
    /**
     * Group index passed to SelectGroupFragment and, as group_position, to PlaybackActivity; it is
     * 1 until a group is picked.
     */
    public int selectedGroupPosition = 1;
    /**
     * A value of -1 means no window exists yet, and refreshGuide does nothing until setupGuide
     * sets this to the presenter's startMillis.
     */
    public long currentTime = -1;            // current epg time in milliseconds
    public int tvWhiteColor,                // color of text
            primaryColor,
            channelRowHeight,           // height for each channel entry
            epgSpacing,                 // vertical spacing between epg rows
            headerSpacing;

    public TimeSlotPresenter epgData;

    public int selectedDatePosition = 0;       // the radio id in selectDate menu
    /**
     * Start of the first window, in milliseconds; rewindInterval never steps earlier than this,
     * and the day picker always receives it. Day picks change currentTime but never this field.
     */
    public long initialTime = -1;
    /**
     * It is created while the activity is constructed, so it posts to the main thread;
     * refreshGuide schedules updateRunnable on it and onPause cancels it.
     */
    public Handler handler = new Handler();
    public Runnable updateRunnable = this::refreshGuide;  // re-run periodically to move the time indicator
    public String selectedDay = "";

    /**
     * Moves the guide to the picked day. The position and label are kept so the picker reopens on
     * them, currentTime jumps to the day's timeMillis, and the presenter recomputes its window
     * before the adapter receives the new bounds. NONE redraws rows without a scroll direction.
     * guideAdapter must already exist, so setupGuide has to have run.
     */
    @Override
    public void onDaySelected(DateRadioAdapter.DateItem dateItem, int position) {
        // update the selected date position
        selectedDatePosition = position;

        datePicker.setText(dateItem.label);
        selectedDay = dateItem.label;
        currentTime = dateItem.timeMillis;

        // re-populate epg data
        epgData.updateTimes(currentTime, this);

        // The adapter bounds are read back from the presenter after updateTimes, so these lines
        // must follow that call.
        guideAdapter.setStartTimeSeconds(epgData.startSeconds);
        guideAdapter.setEndTimeSeconds(epgData.endSeconds);
        guideAdapter.refreshRows(GuideAdapter.ScrollDirection.NONE);
        refreshGuide();
        updateSystemUiVisibility();
    }

    /**
     * The window feature and fullscreen flags come before setContentView, because
     * requestWindowFeature is rejected once content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);

        // Fills the view fields, colors and dimensions through EpgActivity_ViewBinding; every
        // later line depends on them.
        ButterKnife.bind(this);
        // deactivate highlighting of selected epg row (but program will still change color)
        epgRecyclerView.setHideSelectionOnFocusLoss(true);
        epgRecyclerView.requestFocus();


        // The activity is both the context and the ResultCallback, so the presenter reports its
        // labels back through deliver.
        epgData = new TimeSlotPresenter(this, this);
        viewModel = ViewModelProviders.of(this).get(ChannelViewModel.class);

        // The listener gets this activity and runs before timesHeader is drawn, when its measured
        // size is available.
        timesHeader.getViewTreeObserver().addOnPreDrawListener(new EpgPreDrawListener(this));
    }

    /**
     * Forwards destruction to the presenter before the superclass call.
     */
    @Override
    public void onDestroy(){
        if (epgData != null) {
            epgData.onDestroy();
        }
        super.onDestroy();

    }
    /**
     * Cancels the pending updateRunnable, so the 300 ms indicator loop stops while the activity is
     * out of the foreground.
     */
    @Override
    public void onPause() {
        if (epgData != null) {
            epgData.onPause();
        }
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
        super.onPause();
    }

    /**
     * Reapplies the immersive flags before the presenter resumes; refreshGuide does nothing until
     * setupGuide has set currentTime.
     */
    @Override
    public void onResume(){
        updateSystemUiVisibility();
        if (epgData != null) {
            epgData.onResume();
        }
        // onPause stopped the moving time indicator: it starts again.
        refreshGuide();
        super.onResume();
    }

    /**
     * Steps the window 30 minutes (1,800,000 ms) back, but never before initialTime. With
     * initialTime = T and currentTime = T + 1,800,000, one step lands on T; a second step is
     * refused because T − 1,800,000 < T. The adapter then gets the recomputed bounds and scrolls
     * BACKWARD.
     */
    public final void rewindInterval(){
        if (currentTime - (30 * 60 * 1000) < initialTime ) return;
        currentTime = currentTime - (30 * 60 * 1000);                    // 30 minutes earlier
        epgData.updateTimes(currentTime, this);
        guideAdapter.setStartTimeSeconds(epgData.startSeconds);
        guideAdapter.setEndTimeSeconds(epgData.endSeconds);
        guideAdapter.refreshRows(GuideAdapter.ScrollDirection.BACKWARD);

        refreshGuide();
    }

    /**
     * A D-pad counts as a TV remote; touch devices and a null configuration count as touch.
     */
    public final boolean isNonTouchNavigation() {
        Configuration config = getResources().getConfiguration();
        return config != null && config.navigation == Configuration.NAVIGATION_DPAD;
    }

    /**
     * Hides the status and navigation bars and lays content out under them. D-pad devices get
     * IMMERSIVE; touch devices get IMMERSIVE_STICKY, so bars swiped into view hide again by
     * themselves.
     */
    public final void updateSystemUiVisibility() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= isNonTouchNavigation() ? View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Mirrors rewindInterval 30 minutes ahead, but any resulting currentTime is accepted, and the
     * adapter scrolls FORWARD.
     */
    public final void forwardInterval(){
        currentTime = currentTime + (30 * 60 * 1000);                    // 30 minutes ahead
        epgData.updateTimes(currentTime, this);
        guideAdapter.setStartTimeSeconds(epgData.startSeconds);
        guideAdapter.setEndTimeSeconds(epgData.endSeconds);
        guideAdapter.refreshRows(GuideAdapter.ScrollDirection.FORWARD);
        refreshGuide();
    }

    /**
     * Places the time indicator for the presenter's current window and schedules updateRunnable,
     * which calls this method again. The indicator therefore advances about every 300 ms until
     * onPause cancels it. The method returns early until both the presenter and a window start
     * exist.
     */
    public final void refreshGuide(){
        if (epgData == null || currentTime == -1) return;
        int startSeconds = epgData.startSeconds;
        int endSeconds = epgData.endSeconds;
        long timeNowMillis = System.currentTimeMillis();

        updateTimeIndicator(startSeconds, endSeconds);
        // Only one pass stays scheduled, however often this is called.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable,300);
    }

    @Override
    public void onGroupSelected(String groupName, int groupPosition) {
        if (viewModel == null || channelFilterText == null || groupName == null || epgRecyclerView == null) {
            return;
        }

        channelFilterText.setText(groupName);
        selectedGroup = groupName;
        selectedGroupPosition = groupPosition;
        viewModel.setChannelFilter(groupName);

        updateSystemUiVisibility();
    }

    /**
     * Maps wall-clock seconds onto the grid width. Example: a 7,200 s window drawn over a timeSpan
     * of 1,440 px gives 0.2 px per second, so 3,600 s after startSeconds the indicator sits at x =
     * timeOffset + 720.
     */
    public void updateTimeIndicator(int startSeconds, int endSeconds){
        int time = (int) Math.floor(System.currentTimeMillis() / 1000);

        // When now lies outside the window, including a day other than today, the indicator is
        // hidden and no program is highlighted.
        if (startSeconds > time || time > endSeconds) {
            // the epg time window is outside (before or after) the current wall clock time and it's date
            timeIndicator.setVisibility(View.GONE);
            return;
        }

        double pixelsPerSecond = timeSpan / (double)(endSeconds - startSeconds);
        int x =  timeOffset + (int) Math.floor((time - startSeconds) * pixelsPerSecond);

        // The adapter gets the offset inside the grid rather than the screen x, so timeOffset is
        // subtracted again.
        if (guideAdapter != null){
            // highlight the timeline-programs at this time
            guideAdapter.onSelected(x - timeOffset);
        }

        timeIndicator.setVisibility(View.VISIBLE);

        // Set the new location
        timeIndicator.setTranslationX(x);
    }

    /**
     * Builds the guide once its geometry is known: timeSpan is the grid width in pixels and
     * timeOffset its left edge. It creates the GuideAdapter from the presenter's window and fixes
     * currentTime and initialTime to that window's start. It then wires keys, clicks, the day and
     * group pickers and the adapter callbacks, observes channels, shows placeholder header text
     * and selects All Channels. A second call replaces the adapter and adds another observer.
     */
    public final void setupGuide(final int timeSpan, final int timeOffset) {
        guideAdapter = new GuideAdapter(timeSpan, epgData.startSeconds, epgData.endSeconds, this);
        this.timeSpan = timeSpan;
        this.timeOffset = timeOffset;
        currentTime = initialTime = epgData.startMillis;
        tvWhiteColor = getResources().getColor(R.color.lb_tv_white);
        epgRecyclerView.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events scroll; returning false for key-up and for other keys leaves
            // up/down row movement to the recycler view.
            if (event.getAction() == KeyEvent.ACTION_UP)
                return false;

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // scroll left
                guideAdapter.scrollRows(GuideAdapter.ScrollDirection.BACKWARD);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // scroll right
                guideAdapter.scrollRows(GuideAdapter.ScrollDirection.FORWARD);
                return true;
            }
            return false;
        });

        epgRecyclerView.setWindowAlignmentOffsetPercent(52.2f);
        epgRecyclerView.setVerticalSpacing(epgSpacing);
        // On touch devices the adapter's selector starts in its focus-lost state.
        if (!isNonTouchNavigation()) {
            if (guideAdapter != null) {
                guideAdapter.selector.onFocusLost();
            }
        }

        epgRecyclerView.setOnItemSelectedListener(position -> {
                // Only a null guideAdapter stops this block; a null currentChannel alone still
                // reaches setText.
                if (guideAdapter != null || currentChannel != null) {
                    ChannelWithPrograms rowChannel = guideAdapter.getChannelAt(position);
                    if (rowChannel == null) {
                        return;
                    }
                    currentChannel.setText(rowChannel.channel.displayName);
                }
        });
        // On touch devices a tap does nothing here. With a D-pad, a click opens playback at that
        // row with the current group, and the guide finishes so back does not return to it.
        epgRecyclerView.setOnItemClickListener((itemView, position) -> {
            if (!isNonTouchNavigation()) {
                return;
            }
            Intent intent = new Intent(EpgActivity.this, PlaybackActivity.class);
            intent.putExtra("playlist_position", position);
            intent.putExtra("group_position", selectedGroupPosition);
            startActivity(intent);
            // transition will animate the return backward animation for previous Activity
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        });
        // Moving up past the first row hands focus to the channel filter; moving past the last row
        // does nothing.
        epgRecyclerView.setOnItemOverScrollListener(new LeanbackRecyclerView.OnItemOverScrollListener() {
            @Override
            public void onOverScrollPrevious(boolean lastRow) {
                // move focus up to the channel filter
                channelFilter.requestFocus();
            }

            @Override
            public void onOverScrollNext(boolean lastRow) {
                // Called when user scrolls past the end.
            }

        });

        // The day picker gets initialTime rather than currentTime, so it always receives the first
        // window's start, together with the current day label and radio position.
        datePicker.setOnClickListener( (v)->{
            Bundle bundle = new Bundle();
            bundle.putLong("current_time", initialTime);
            bundle.putString("selected_day", selectedDay);
            bundle.putInt("selected_position", selectedDatePosition);
            SelectDayFragment.show(EpgActivity.this, bundle);
        });

        // Opens the group picker with the current group name and position.
        channelFilter.setOnClickListener( (v)->{
            Bundle bundle = new Bundle();
            bundle.putString("selected_group", selectedGroup);
            bundle.putInt("selected_group_position", selectedGroupPosition);
            SelectGroupFragment.show(EpgActivity.this, bundle);

        });

        // add a keyhandler to the guideAdapter when a program is selected
        guideAdapter.incrementListener = (v, target) ->
                {                             // move forward 30 minutes
                    forwardInterval();
                    return true;
                };
        guideAdapter.decrementListener = (v, target) ->
                {                             // move back 30 minutes
                    rewindInterval();
                    return true;
                };
        // On touch devices these buttons page the window; they become visible only when there is
        // no D-pad.
        prevIntervalButton.setOnClickListener((v) ->{
            rewindInterval();
        });
        nextIntervalButton.setOnClickListener((v) ->{
            forwardInterval();
        });
        if (!isNonTouchNavigation()){
            prevIntervalButton.setVisibility(View.VISIBLE);
            nextIntervalButton.setVisibility(View.VISIBLE);
        }

        // when the epg is clicked, call the updateProgramInfo on the current program
        guideAdapter.programClickListener = this::updateProgramInfo;

        // when a program is selected, call the updateProgramInfo on the current program
        guideAdapter.programSelectedListener = this::updateProgramInfo;

        epgRecyclerView.setAdapter(guideAdapter);

        // observe the channel list of the viewModel
        viewModel.pagedChannels.observe(this, channels -> {
            // If the group changed since the last emission, the list is cleared first so the new
            // group's rows are not diffed against the old ones. previousGroup starts empty, so the
            // first emission also clears.
            if (!Objects.equals(previousGroup, selectedGroup)) {
                guideAdapter.submitList(null);
            }
            previousGroup = selectedGroup;
            guideAdapter.submitList(channels);

        });

        // Placeholder header until a program is selected; updateProgramInfo shows the same text
        // for a row without a program.
        if (currentProgramTitle != null && currentProgramDesc != null && programDuration != null){
            currentProgramTitle.setText("No information available");
            currentProgramTitle.setTextColor(tvWhiteColor);
            currentProgramDesc.setText("");
            programDuration.setText("-- - --");
            ViewUtils.showLetterImage(currentProgramLogo.getContext(), currentProgramLogo, null, "?");
        }
        // select the all channels initially
        viewModel.setChannelFilter("All Channels");
        // This is set directly rather than through onGroupSelected, so channelFilterText and
        // selectedGroupPosition keep their layout and field defaults.
        selectedGroup = "All Channels";
        refreshGuide();
    }


    /**
     * Fills the header from the Program stored in the view's tag. Pending image loads are cleared
     * first so an older image cannot land after the new one. Any other tag value, null included,
     * gives the placeholder. The duration is (end − start) / 60000 rounded; for example 5,400,000
     * gives 90 min.
     */
    public final void updateProgramInfo(View current){
        Glide.clear(currentProgramLogo);
        Glide.clear(featuredImage);
        Object data = current.getTag(R.id.epg_channel_selected_program);
        if (!(data instanceof Program)){
            currentProgramTitle.setText("No information available");
            currentProgramTitle.setTextColor(tvWhiteColor);
            currentProgramDesc.setText("");
            programDuration.setText("-- - --");
            ViewUtils.showLetterImage(currentProgramLogo.getContext(), currentProgramLogo, null, "?");
            return;
        }


        Program program = (Program)data;
        currentProgramTitle.setTextColor(primaryColor);
        currentProgramTitle.setText(program.title);
        currentProgramDesc.setText(program.description);
        programDuration.setText(String.format("%s - %s\t%s min",
                program.getStartText(),
                program.getEndText(),
                Math.round(((program.end - program.start) / 60000F)))
        );
        ViewUtils.showLetterImage(currentProgramLogo.getContext(), currentProgramLogo, program.icon, program.title);
    }

    /**
     * The presenter calls back with the day label and four time labels for the header. The day
     * label also becomes selectedDay, which the day picker receives.
     */
    @Override
    public void deliver(String dateString, String first, String second, String third, String fourth) {
        datePicker.setText(dateString);
        selectedDay = dateString;
        firstTimeSegment.setText(first);
        secondTimeSegment.setText(second);
        thirdTimeSegment.setText(third);
        fourthTimeSegment.setText(fourth);
    }

}
