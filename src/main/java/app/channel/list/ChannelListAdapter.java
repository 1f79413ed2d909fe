/*
 * Shows a paged list of channels as rows, each with a name sized to its length, an optional
 * zero-padded number, and a Glide-loaded logo drawn into the number text view with a cached letter
 * placeholder. A selection request goes through requestSelection and is delivered at once when its
 * item is loaded and targetPosition equals currentPosition. Otherwise it is stored, and
 * SelectionObserver retries it on page changes and inserts, when a diffed list is swapped in, and
 * right after observePagedList registers. A stored request fires at most once, after which its
 * listener and pending index are cleared.
 */
package app.channel.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.veldavex.mkctv.R;

import app.menu.leanback.LeanbackPagedAdapter;
import app.network.cache.ViewUtils;
import app.program.entity.Channel;
import app.ui.support.TextViewDrawableTarget;

import java.util.Objects;

public class ChannelListAdapter extends LeanbackPagedAdapter {
    public interface ItemSelectListener {
        void onItemSelected(int position, Channel channel);
    }

    /**
     * Items are matched by channel number, so entries with equal numbers count as one item, and
     * content equality falls to Channel.equals.
     */
    public static final DiffUtil.ItemCallback<Channel> DIFF_CALLBACK = new DiffUtil.ItemCallback<Channel>() {
        @Override
        public boolean areContentsTheSame(Channel oldItem, Channel newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(Channel oldItem, Channel newItem) {
            return oldItem.number == newItem.number;
        }
    };

    /**
     * 1.35 on tablets and 1 otherwise; every size that fitTextSize sets is multiplied by it.
     */
    public final float textScale;
    public boolean showNumbers = false;

    public int currentPosition = 0;
    public int targetPosition = 0;
    /**
     * -1 means no request is waiting; a stored request fires only while currentPosition equals
     * targetPosition.
     */
    public int pendingPosition = -1;
    /**
     * Listener of the stored request only; immediate deliveries never place their listener here.
     */
    public ItemSelectListener listener;
    public SelectionObserver selectionObserver = new SelectionObserver();

    public ChannelListAdapter(Context context) {
        super(DIFF_CALLBACK);
        textScale = ViewUtils.isTablet(context) ? 1.35f : 1f;
    }

    public class SelectionObserver extends PagedList.Callback {
        @Override
        public void onChanged(int start, int count) {
            // With placeholders, pages that load arrive as changes.
            applyPendingSelection();
        }

        @Override
        public void onInserted(int start, int count) {
            // New pages arriving can make the pending index resolvable.
            applyPendingSelection();
        }

        @Override
        public void onRemoved(int start, int count) {
        }

        /**
         * Delivers only when a listener is stored, the pending index is in range, currentPosition
         * equals targetPosition and the item is non-null (an unloaded placeholder gives null). In
         * any other case the request stays for a later call.
         */
        public void applyPendingSelection() {
            if (listener == null)
                return;

            if (pendingPosition >= 0 &&
                    pendingPosition < getItemCount()) {
                if (currentPosition == targetPosition) {
                    Channel channel = getItem(pendingPosition);
                    if (channel != null) {
                        listener.onItemSelected(pendingPosition, channel);
                        // Clearing the listener makes every later call return early, so one
                        // request fires only once.
                        listener = null;
                        pendingPosition = -1;
                    }
                }
            }
        }
    }

    /**
     * Out-of-range positions give null instead of throwing, and callers treat null as not
     * available.
     */
    public Channel getItem(int pos) {
        if (pos < 0) return null;
        if (pos > super.getItemCount() - 1) return null;
        return (Channel) super.getItem(pos);
    }

    /** A submitted list is swapped in once diffed: a pending selection may resolve then. */
    @Override
    public void onCurrentListChanged(PagedList previousList, PagedList currentList) {
        selectionObserver.applyPendingSelection();
    }

    /** True once every item of the list is loaded. */
    public boolean isFullyLoaded() {
        // A missing list counts as not fully loaded.
        PagedList<?> list = getCurrentList();
        return list != null && list.getLoadedCount() == list.size();
    }

    /**
     * Only stores the value: a request waiting for this position fires at the next page event or
     * list change, not here.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView numberText;
        public final TextView nameText;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            numberText = itemView.findViewById(R.id.channelNumber);
            nameText = itemView.findViewById(R.id.channelName);
        }
    }

    /**
     * Example: position 5, target 3, current 3 with item 5 loaded calls the listener now; with
     * current 2 it is stored until current becomes 3 and a callback arrives. A null listener is
     * ignored and leaves any earlier stored request in place.
     */
    public void requestSelection(
            int position, int targetPosition, ItemSelectListener listener) {
        if (listener == null)
            return;

        boolean delivered = false;

        if (getItem(position) != null) {
            if (targetPosition == currentPosition) {
                listener.onItemSelected(position, getItem(position));
                delivered = true;
                // An earlier pending request is superseded.
                pendingPosition = -1;
            }
        }

        if (!delivered) {
            // Overwrites any earlier stored request, so only the latest one waits.
            this.targetPosition = targetPosition;
            pendingPosition = position;
            this.listener = listener;
        }
    }

    /**
     * Names longer than 18 characters shrink from 20 sp by 2 sp per 4 extra characters beyond 15,
     * never below 12 sp; all sizes are then scaled by textScale. The text must not be null.
     */
    public final void fitTextSize(TextView textView, String text) {
        final int length = text.length();
        if (length > 18) { //Once reach this length, start resizing
            // Length 23: 20 - (8 / 4) * 2 = 16 sp; length 31: 20 - 8 = 12, which is not above the
            // floor, so 12 sp is used.
            float size = (20 - (((length-15) / 4f) * 2));
            size *= textScale;
            // The floor is scaled as well: 12 * textScale.
            if (size > 12 * textScale) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * textScale);
            }
            textView.setText(text);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * textScale);
            textView.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        selector.bindViewHolder(holder, position);
        Channel channel = getItem(position);
        // A null item, such as a row still loading, binds nothing.
        if (channel != null) {
            fitTextSize(channelHolder.nameText, channel.displayName);

            if (showNumbers) {
                // Numbers below 10 get a leading zero: 7 shows as "07", 12 as "12".
                channelHolder.numberText.setText(channel.number < 10 ?
                        new StringBuilder()
                                .append("0").append(Integer.toString(channel.number)).toString() :
                        Integer.toString(channel.number));

                if (channel.favorite) {
                    ViewUtils.setFavoriteIcon(
                            channelHolder.nameText.getContext(), channelHolder.nameText);
                } else {
                    ViewUtils.indentTextView(
                            channelHolder.nameText.getContext(), channelHolder.nameText);
                }
            } else {
                // With numbers hidden the number text is emptied, but the logo below is still
                // loaded into that view.
                ViewUtils.indentTextView(channelHolder.nameText.getContext(), channelHolder.nameText);
                channelHolder.numberText.setText("");
            }

            ShapeDrawable fallbackDrawable;
            Context context = channelHolder.rootView.getContext();
            TextView textView = channelHolder.numberText;

            // Resolve the logo size from the theme only once
            if (ViewUtils.logoSize == -1) {
                int tv[] = new int[] {R.attr.channel_list_logo_size};
                TypedArray array = context.obtainStyledAttributes(new TypedValue().data, tv);
                // A theme without this attribute leaves the value at -1, so the lookup repeats on
                // the next bind.
                ViewUtils.logoSize = array.getDimensionPixelSize(0, -1);
                array.recycle();
            }

            // Names that start with the same character share one cached placeholder; an empty name
            // uses '?'.
            char ch = '?';
            if (channel.displayName.length() > 0) {
                ch = channel.displayName.charAt(0);
            }
            // Placeholder drawables are looked up per first character; on a miss a new one is
            // built here, sized to letterDrawableSize square.
            fallbackDrawable = ViewUtils.letterDrawables.get(ch);
            if (fallbackDrawable == null) {
                if (ViewUtils.letterDrawableSize == -1) {
                    // 40 dp on tablets, 30 dp otherwise, computed once and shared by all
                    // placeholders.
                    ViewUtils.letterDrawableSize = ViewUtils.dpToPx(context, ViewUtils.isTablet(context) ? 40 : 30);
                }

                if (ViewUtils.letterTextColor == -1) {
                    ViewUtils.letterTextColor = ContextCompat.getColor(context, R.color.channel_item_not_selected);
                }

                final TextDrawable.Builder builder = TextDrawable.builder();
                builder.beginConfig();
                builder.bold();
                builder.toUpperCase();
                builder.textColor(ViewUtils.letterTextColor);
                builder.endConfig();
                fallbackDrawable = builder.buildRoundRect(Character.toString(ch),
                        ContextCompat.getColor(context, R.color.colorLogoTextDrawable),
                        4);
                ViewUtils.letterDrawables.put(ch, (TextDrawable) fallbackDrawable);

                // Bounds are set only when a placeholder is built; later rows reuse the cached
                // drawable with these bounds.
                fallbackDrawable.setBounds(0, 0, ViewUtils.letterDrawableSize, ViewUtils.letterDrawableSize);
            }

            // The logo is cached on disk in all forms, shown without animation, fit into a
            // logoSize square and delivered into the number view, with the letter drawable shown
            // until it arrives.
            final DrawableTypeRequest<String> request = Glide.with(context).load(channel.logo);
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
            request.dontAnimate();
            request.fitCenter();
            request.override(ViewUtils.logoSize, ViewUtils.logoSize);
            request.placeholder(fallbackDrawable);
            request.into(new TextViewDrawableTarget(textView, 1));
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        super.onViewAttachedToWindow(vh);
        // Every row is marked activated while attached.
        vh.itemView.setActivated(true);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        super.onViewDetachedFromWindow(vh);
        // Stops running animations so a detached row does not keep transient state when it is
        // reused.
        cancelAnimations(vh.itemView);
    }

    /**
     * Acts only on a view with transient state: it cancels the view's property animator, then
     * walks the children and recurses into each.
     */
    public static void cancelAnimations(View view) {
        if (view != null) {
            if (view.hasTransientState()) {
                ViewPropertyAnimator animator = view.animate();
                animator.cancel();
                if (view instanceof ViewGroup) {
                    final ViewGroup group = ((ViewGroup) view);
                    final int childCount = group.getChildCount();
                    // The parent's state is rechecked on every step, so the walk stops as soon as
                    // the parent no longer has transient state.
                    for (int i = 0; view.hasTransientState() && i < childCount; i++) {
                        cancelAnimations(group.getChildAt(i));
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ChannelViewHolder channelViewHolder =
                new ChannelViewHolder(inflater.inflate(R.layout.channel_item, parent, false));

        return channelViewHolder;
    }

    /**
     * Submits the list, then registers selectionObserver weakly against a snapshot of it, so later
     * loads are reported as changes relative to what is present now, and tries any stored request
     * at once. A null list only clears the adapter, and any exception in registration is
     * swallowed, leaving the list shown but unobserved.
     */
    public void observePagedList(PagedList<Channel> pagedList) {
        submitList(pagedList);

        if (pagedList != null) {
            try {
                // The observer field is public and may be nulled, which skips registration.
                if (selectionObserver == null)
                    return;

                pagedList.addWeakCallback(pagedList.snapshot(), selectionObserver);
                selectionObserver.applyPendingSelection();
            } catch (Throwable ignored) {

            }
        }
    }
}
