/*
 * Paged counterpart of LeanbackAdapter: a PagedListAdapter that forwards each
 * LeanbackRecyclerView.LeanbackAdapter call to its LeanbackSelector. It registers every holder
 * from createItemViewHolder with that selector. The selector clamps positions against
 * getItemCount, which for a paged list with placeholders also counts items not yet loaded.
 */
package app.menu.leanback;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

public abstract class LeanbackPagedAdapter<T, VH extends RecyclerView.ViewHolder>
        extends PagedListAdapter<T, VH>
        implements LeanbackRecyclerView.LeanbackAdapter {

    /**
     * Field initializers run before the constructor body, so this is false on entry and the check
     * below passes on every construction.
     */
    public boolean initialized = false;

    public LeanbackSelector<VH> selector;

    /**
     * diffCallback goes to PagedListAdapter, which uses it to compute item changes when a new
     * PagedList is submitted.
     */
    public LeanbackPagedAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        if (!initialized) {
            initialized = true;

            selector = new LeanbackSelector<>(this);
        }
    }

    @Override
    public void setItemClickListener(LeanbackRecyclerView.OnItemClickListener itemClickListener) {
        this.selector.setItemClickListener(itemClickListener);
    }

    @Override
    public void movePrevious() {
        this.selector.movePrevious();
    }

    @Override
    public boolean isLast() {
        return this.selector.isLast();
    }

    @Override
    public void onFocusLost() {
        this.selector.onFocusLost();
    }

    @Override
    public boolean isFirst() {
        return this.selector.isFirst();
    }

    @Override
    public void onFocusGained() {
        this.selector.onFocusGained();
    }

    @Override
    public int getPosition() {
        return this.selector.getPosition();
    }

    /**
     * Final so that each created holder is registered with the selector, where setAnimated can
     * refresh its selected state.
     */
    @Override
    public final VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final VH vh = this.createItemViewHolder(parent, viewType);
        this.selector.boundViewHolders.add(vh);
        return vh;
    }

    @Override
    public void setItemSelectedListener(final LeanbackRecyclerView.OnItemSelectedListener listener) {
        this.selector.setItemSelectedListener(listener);
    }

    @Override
    public void setPosition(final int position) {
        this.selector.setPosition(position);
    }

    @Override
    public void moveNext() {
        this.selector.moveNext();
    }

    @Override
    public void setAnimated(boolean animated) {
        this.selector.setAnimated(animated);
    }

    public abstract VH createItemViewHolder(final ViewGroup parent, final int viewType);
}
