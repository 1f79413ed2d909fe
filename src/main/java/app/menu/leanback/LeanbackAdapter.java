/*
 * Base RecyclerView adapter that forwards every LeanbackRecyclerView.LeanbackAdapter call to a
 * LeanbackSelector. The selector keeps the selected position and highlights item views. Subclasses
 * supply view holders through createItemViewHolder. onCreateViewHolder registers each new holder
 * with the selector, so focus changes can restyle holders already on screen.
 */
package app.menu.leanback;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

public abstract class LeanbackAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements LeanbackRecyclerView.LeanbackAdapter {

    /**
     * Built once per adapter and pointed at it, so position clamping uses this adapter's item
     * count.
     */
    public final LeanbackSelector<VH> selector;

    public LeanbackAdapter() {
        selector = new LeanbackSelector<>(this);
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
     * Final so that registration cannot be skipped. The selector holds holders only weakly, so
     * holders drop out of it once they are garbage collected.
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

    /**
     * Called only from onCreateViewHolder. The returned holder is registered with the selector
     * before RecyclerView receives it.
     */
    public abstract VH createItemViewHolder(final ViewGroup parent, final int viewType);
}
