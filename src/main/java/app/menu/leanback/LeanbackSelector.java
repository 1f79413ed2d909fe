/*
 * Holds the selected position of a Leanback list and applies it to item views. Each move clamps
 * the position to the wrapped adapter's range. setAnimated pushes the selection state to every
 * live view holder and, when asked, reports the position to the selected listener. Losing focus
 * sets a flag that clears all highlights but keeps the position. bindViewHolder styles each new
 * binding and installs a click handler that moves the selection to the clicked item.
 */
package app.menu.leanback;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LeanbackSelector<VH extends RecyclerView.ViewHolder> implements LeanbackRecyclerView.LeanbackAdapter {
    /**
     * Used only for getItemCount, which bounds every change of position.
     */
    public final RecyclerView.Adapter adapter;

    /**
     * Backed by a WeakHashMap, so keeping a holder here does not stop it from being garbage
     * collected. Iteration sees only holders that are still alive.
     */
    public Set<RecyclerView.ViewHolder> boundViewHolders;
    public int selectedPosition = 0;
    /**
     * True while the list lacks focus. No item is drawn selected then, though selectedPosition is
     * kept.
     */
    public boolean suppressSelection = false;

    public LeanbackRecyclerView.OnItemSelectedListener selectedListener;
    public LeanbackRecyclerView.OnItemClickListener itemClickListener;

    public LeanbackSelector(final RecyclerView.Adapter<VH> adapter) {
        this.adapter = adapter;
        this.boundViewHolders = Collections.newSetFromMap(new WeakHashMap());
    }

    @Override
    public void setItemClickListener(final LeanbackRecyclerView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void movePrevious() {
        // Stops at 0, so moving back from 0 stays at 0.
        selectedPosition = Math.max(selectedPosition - 1, 0);
    }

    @Override
    public boolean isLast() {
        // With an empty adapter this compares against -1.
        return selectedPosition == adapter.getItemCount() - 1;
    }

    @Override
    public void onFocusLost() {
        suppressSelection = true;
        setAnimated(false);
    }

    @Override
    public boolean isFirst() {
        return selectedPosition == 0;
    }

    @Override
    public void onFocusGained() {
        suppressSelection = false;
        setAnimated(false);
    }

    @Override
    public int getPosition() {
        return selectedPosition;
    }

    @Override
    public void setPosition(final int position) {
        int newPosition;
        // Clamps into 0..count-1: with 5 items, -3 gives 0 and 9 gives 4. With no items the upper
        // bound is -1, so any non-negative position becomes -1.
        if (position < 0) {
            newPosition = 0;
        } else {
            newPosition = Math.min(position, adapter.getItemCount() - 1);
        }

        this.selectedPosition = newPosition;
    }

    @Override
    public void moveNext() {
        // Stops at the last index, so with 5 items a move from 4 stays at 4.
        selectedPosition = Math.min(selectedPosition + 1, this.adapter.getItemCount() - 1);
    }

    @Override
    public void setAnimated(final boolean animated) {
        // Only an animated refresh notifies the listener, so focus changes restyle views silently.
        if (animated && selectedListener != null) {
            selectedListener.onItemSelected(selectedPosition);
        }

        for (RecyclerView.ViewHolder holder : boundViewHolders) {
            // A failure for one holder is skipped, so the remaining holders are still updated.
            try {
                // check selected position
                final boolean selected = !suppressSelection && holder.getLayoutPosition() == selectedPosition;
                holder.itemView.setSelected(selected);
            } catch (Exception ignored) {
            }
        }
    }

    public void bindViewHolder(final VH holder, final int position) {
        // check selected position
        final boolean selected = !suppressSelection && position == selectedPosition;
        holder.itemView.setSelected(selected);

        holder.itemView.setOnClickListener(v -> {
            // The click handler reads suppressSelection, selectedPosition and the holder's position
            // when it fires, not when bound: items inserted or removed above move a holder without
            // a new bind.
            final int clickedPosition = holder.getAdapterPosition();
            final boolean fromSelectedPosition = !suppressSelection && clickedPosition == selectedPosition;
            // Clicking an item that is already selected skips the move and the notification. The
            // click listener below fires either way.
            if (!fromSelectedPosition) {
                setPosition(clickedPosition);
                setAnimated(true);
            }

            if (itemClickListener != null) itemClickListener.onItemClick(v, clickedPosition);
        });
    }

    @Override
    public void setItemSelectedListener(final LeanbackRecyclerView.OnItemSelectedListener listener) {
        selectedListener = listener;
    }
}
