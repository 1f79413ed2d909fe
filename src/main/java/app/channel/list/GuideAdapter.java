/*
 * Lays out an electronic program guide as rows of channels, each with a name, a logo and a
 * horizontal strip of program cells inside a GuideView. The window is held in startTimeMillis and
 * endTimeMillis. bindPrograms clips each program to that window and turns its duration into pixels
 * with timeToWidth, at half the given width per hour. Paged ChannelWithPrograms items are bound in
 * onBindViewHolder. refreshRows rebuilds the bound rows against the current window, while
 * scrollRows only moves the selection inside rows whose parent is selected.
 */
package app.channel.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.GuideRow;
import com.veldavex.mkctv.presentation.view.custom.GuideView;
import com.veldavex.mkctv.presentation.view.custom.ProgramView;

import app.program.entity.ChannelWithPrograms;
import app.program.entity.Program;
import app.program.entity.ProgramItem;
import app.menu.leanback.LeanbackPagedAdapter;
import app.network.cache.ViewUtils;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GuideAdapter extends LeanbackPagedAdapter<ChannelWithPrograms, RecyclerView.ViewHolder> {
    public static final DiffUtil.ItemCallback<ChannelWithPrograms> DIFF_CALLBACK = new DiffUtil.ItemCallback<ChannelWithPrograms>() {
        @Override
        public boolean areContentsTheSame(final ChannelWithPrograms oldItem, final ChannelWithPrograms newItem) {
            // Items count as the same by channel id; contents count as unchanged only when the
            // whole objects are equal.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(final ChannelWithPrograms oldItem, final ChannelWithPrograms newItem) {
            return oldItem.channel.id == newItem.channel.id;
        }
    };

    /**
     * These listener fields are copied into each GuideView when its row holder is built, so they
     * must be set before rows are created; later assignments do not reach existing rows.
     */
    public GuideView.OnIncrementListener incrementListener;
    public GuideView.OnDecrementListener decrementListener;
    public GuideView.OnProgramClickListener programClickListener;
    public GuideView.OnProgramSelectedListener programSelectedListener;
    /**
     * Set when the adapter is attached; scrollRows and refreshRows do nothing while it is null or
     * has no children.
     */
    public RecyclerView recyclerView;
    @ColorInt
    public int progressColor = 0;
    public int durationWidthOffset = 0;
    public int selectorBorder = 0;
    /**
     * The window bounds are in milliseconds; the constructor and the setters take seconds and
     * multiply by 1000.
     */
    public long endTimeMillis = 0L;
    public long startTimeMillis = 0L;
    public final int totalWidth;
    public final int halfWidth;
    public final int rowHeight;
    public final int activeColor;

    public final Drawable itemBackground;
    public final int textSize;
    public final int spacing;
    public final int paddingHorizontal;

    /**
     * start and end are in seconds. width is the full pixel width, so one hour spans width / 2
     * pixels. Resource values are read once here and shared by every row.
     */
    public GuideAdapter(final int width, final long start, final long end, final Context context) {
        super(DIFF_CALLBACK);
        totalWidth = width;
        startTimeMillis = start * 1000L;
        endTimeMillis = end * 1000L;
        halfWidth = width / 2;
        rowHeight = context.getResources().getDimensionPixelSize(R.dimen.guide_channel_row_height);
        activeColor = context.getResources().getColor(R.color.active);
        progressColor = context.getResources().getColor(R.color.program_progress_color);
        itemBackground = context.getResources().getDrawable(R.drawable.epg_guide_item);
        selectorBorder = context.getResources().getDimensionPixelOffset(R.dimen.program_selector_border);
        durationWidthOffset = context.getResources().getDimensionPixelOffset(R.dimen.program_duration_width_offset);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.guide_row_text_size);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.guide_spacing);
        paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.guide_row_padding_horizontal);
    }

    /**
     * Moves the selection one program back or forward in each bound row whose GuideView reports a
     * selected parent; NONE leaves every row as it is.
     */
    public void scrollRows(GuideAdapter.ScrollDirection direction) {
        if (recyclerView == null || recyclerView.getChildCount() == 0) return;
        final Set<RecyclerView.ViewHolder> holders = selector.boundViewHolders;

        if (holders == null) {
            return;
        }
        for (RecyclerView.ViewHolder holder : holders) {
            final GuideAdapter.GuideRowHolder guideRow = (GuideAdapter.GuideRowHolder) holder;
            if (guideRow.programsView.isParentSelected()) {
                if (direction == GuideAdapter.ScrollDirection.BACKWARD) {
                    guideRow.programsView.selectPrevious();
                } else if (direction == GuideAdapter.ScrollDirection.FORWARD) {
                    guideRow.programsView.selectNext();
                }
            }
        }
    }

    /**
     * Rebuilds each bound row's strip from the list it last bound, using the current window.
     * direction tells bindPrograms which end of a selected row to select afterwards.
     */
    public void refreshRows(GuideAdapter.ScrollDirection direction) {
        if (recyclerView == null || recyclerView.getChildCount() == 0) return;
        final Set<RecyclerView.ViewHolder> holders = selector.boundViewHolders;
        if (holders == null) {
            return;
        }
        for (RecyclerView.ViewHolder holder : holders) {
            final GuideAdapter.GuideRowHolder guideRow = (GuideAdapter.GuideRowHolder) holder;
            final List<ProgramItem> list = guideRow.programs;
            // Rows last bound to a placeholder item have no list and keep their existing cells.
            if (list == null) continue;
            guideRow.bindPrograms(list, direction);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void onSelected(final int position) {

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_row, parent, false);
        return new GuideAdapter.GuideRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final GuideAdapter.GuideRowHolder viewHolder = (GuideAdapter.GuideRowHolder) holder;
        selector.bindViewHolder(viewHolder, position);
        final ChannelWithPrograms channel = getItem(position);
        // A null item is an unloaded placeholder: a recycled row drops the channel it showed.
        if (channel == null) {
            viewHolder.programs = null;
            viewHolder.nameView.setText("");
            Glide.clear(viewHolder.logoView);
            viewHolder.bindPrograms(Collections.<ProgramItem>emptyList(), GuideAdapter.ScrollDirection.NONE);
            return;
        }

        // The list is kept on the holder so refreshRows can rebuild the strip without going back
        // to the adapter item.
        viewHolder.programs = channel.programs;

        viewHolder.nameView.setText(channel.channel.displayName);

        // Clearing first cancels any logo load still pending for the channel this recycled view
        // showed before.
        Glide.clear(viewHolder.logoView);
        ViewUtils.loadImage(viewHolder.programsView.getContext(), viewHolder.logoView, channel.channel.logo,
                viewHolder.nameView);
        viewHolder.bindPrograms(channel.programs, GuideAdapter.ScrollDirection.NONE);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder holder) {
    }

    public void setStartTimeSeconds(long startSeconds) {
        this.startTimeMillis = startSeconds * 1000L;
    }

    /**
     * Positions outside 0 to getItemCount() - 1 give null instead of throwing; inside that range
     * getItem can still return null for an unloaded placeholder.
     */
    public ChannelWithPrograms getChannelAt(int position) {
        return position >= 0 && position < getItemCount() ? getItem(position) : null;
    }

    public void setEndTimeSeconds(long endSeconds) {
        this.endTimeMillis = endSeconds * 1000L;
    }

    /**
     * Converts milliseconds to pixels at halfWidth per hour. For example, halfWidth 600 and 30
     * minutes give 1,800,000 × 600 / 3,600,000 = 300. The product is a long before the cast, and
     * the result is truncated.
     */
    public static int timeToWidth(final GuideAdapter guideAdapter, final long timeToConvert) {
        return (int) ((timeToConvert * guideAdapter.halfWidth) / TimeUnit.HOURS.toMillis(1));
    }

    public class GuideRowHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final GuideView programsView;
        public final ImageView logoView;
        /**
         * The number of program cells added by the last bindPrograms call, not counting the
         * fallback cell.
         */
        public int programCount = 0;
        public List<ProgramItem> programs;

        public GuideRowHolder(@NonNull final View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.epg_channel_logo);
            programsView = itemView.findViewById(R.id.epg_programs_view);
            nameView = itemView.findViewById(R.id.epg_channel_name);

            programsView.setProgramSelectedListener(programSelectedListener);
            programsView.setIncrementListener(incrementListener);
            programsView.setDecrementListener(decrementListener);
            programsView.setProgramClickListener(programClickListener);
            ((GuideRow) itemView).setOnSelectedChangeListener(selected -> {
                if (programsView != null) {
                    programsView.setParentSelectionChanged(selected);
                }
            });
        }

        /**
         * Clears the strip, then adds one cell for each program that overlaps the window, in list
         * order. lastTime holds the end of the last kept program, so overlapping entries are
         * dropped and gaps become start margins. checkList keeps only one cell per clipped start
         * time.
         */
        public final void bindPrograms(final List<ProgramItem> list, final GuideAdapter.ScrollDirection direction) {
            programCount = 0;
            programsView.removeAllViews();
            long lastTime = 0L;
            final Set<Long> checkList = new HashSet<>();
            for (final ProgramItem item : list) {
                final Program program = item.program;
                final long programStart = program.start;

                // Stops at the first program that starts after the window end; later entries are
                // not examined.
                if (programStart > endTimeMillis) break;
                // A program that starts before the previously kept one ended overlaps it and is
                // skipped.
                if (programStart < lastTime) continue;
                if (programStart > endTimeMillis) continue;
                if (startTimeMillis > program.end) continue;

                // Clips the program to the window. A program from minute 30 to minute 90, in a
                // window from minute 60 to minute 180, keeps 60 to 90, a 30-minute cell.
                final long startMillis = Math.max(programStart, startTimeMillis);
                final long endMillis = Math.min(program.end, endTimeMillis);
                final long durationMillis = endMillis - startMillis;
                // Spacing is taken off the width and added back as the end margin below, so cells
                // keep their time positions.
                final int programWidth = timeToWidth(GuideAdapter.this, durationMillis) - spacing;

                // Clipped spans under one minute get no cell, which also drops zero or negative
                // spans.
                if (durationMillis < TimeUnit.MINUTES.toMillis(1)) continue;
                if (checkList.contains(startMillis)) continue;

                checkList.add(startMillis);

                final ProgramView childView = new ProgramView(programsView.getContext());
                childView.setDuplicateParentStateEnabled(false);
                childView.setWidth(programWidth);
                childView.setSecondWidth(
                        (int) ViewUtils.computeProgress(startMillis, endMillis, programWidth) + 30);

                childView.setHeight(rowHeight);
                childView.setTextColor(activeColor);
                childView.setTextSize(textSize);
                // Each cell gets a new Drawable built from the shared background's constant state,
                // rather than one Drawable object being attached to several views.
                childView.setBackground(itemBackground.getConstantState().newDrawable());
                childView.setText(program.title);
                childView.setPaddingLeft(paddingHorizontal);
                childView.setPaddingRight(paddingHorizontal);
                childView.setProgressColor(progressColor);
                childView.setProgressHeightPadding(selectorBorder);
                childView.setTag(R.id.epg_channel_selected_program, program);
                programsView.addView(childView);
                // Layout params exist only after addView, so the margins are set once the cell has
                // been added.
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
                params.setMarginEnd(spacing);
                // A gap after the previously kept program becomes a start margin. A program from
                // minute 90 to 120, after one ending at minute 60, gets 30 minutes' width of
                // margin.
                if (program.start > lastTime && programCount != 0) {
                    params.setMarginStart(timeToWidth(GuideAdapter.this, program.start - lastTime));
                }
                // The first cell is pushed right when its program begins after the window start,
                // so the empty time before it shows as margin.
                if (programCount == 0 && program.start > startTimeMillis) {
                    final long gap = program.start - startTimeMillis;
                    params.setMarginStart(timeToWidth(GuideAdapter.this, gap));
                }
                // Uses the unclipped end, so the overlap test and the gap margins compare raw
                // program times.
                lastTime = program.end;
                programCount++;
            }

            // With an empty list, or no cell added, a single full-width cell spanning the whole
            // window says that no information is available.
            if (list.size() == 0 || programCount == 0) {
                final ProgramView childView = new ProgramView(programsView.getContext());
                childView.setSecondWidth(
                        (int) ViewUtils.computeProgress(startTimeMillis, endTimeMillis, totalWidth) +
                                durationWidthOffset);
                childView.setWidth(totalWidth);
                childView.setDuplicateParentStateEnabled(false);
                childView.setProgressColor(progressColor);
                childView.setHeight(rowHeight);
                childView.setProgressHeightPadding(selectorBorder);
                childView.setTextColor(activeColor);
                childView.setTextSize(textSize);
                childView.setBackground(itemBackground.getConstantState().newDrawable());
                childView.setPaddingLeft(paddingHorizontal);
                childView.setPaddingRight(paddingHorizontal);
                childView.setText("No information available");
                programsView.addView(childView);
            }
            // After a refresh in a selected row, FORWARD selects the last cell and BACKWARD the
            // first; NONE, used on every normal bind, leaves the selection alone.
            if (programsView.isParentSelected() && direction !=
                    GuideAdapter.ScrollDirection.NONE) {
                if (direction == GuideAdapter.ScrollDirection.FORWARD) {
                    programsView.setSelectedView(programsView.getChildAt(programsView.getChildCount() - 1));
                } else if (direction == GuideAdapter.ScrollDirection.BACKWARD) {
                    programsView.setSelectedView(programsView.getChildAt(0));
                }
            }
        }

    }

    /**
     * Tells scrollRows and bindPrograms which way the window or the selection moved; NONE means no
     * selection change.
     */
    public enum ScrollDirection {
        FORWARD,
        BACKWARD,
        NONE
    }
}
