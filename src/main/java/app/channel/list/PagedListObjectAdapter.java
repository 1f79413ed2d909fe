/*
 * Lets a leanback ObjectAdapter show a PagedList. An AsyncPagedListDiffer holds the list, and size
 * and get read from it. listUpdateCallback turns the differ's change reports into the
 * ObjectAdapter's notify calls, so leanback rows update. This class never submits a list itself,
 * so lists reach the public differ from outside.
 */
package app.channel.list;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

/**
 * Sends differ updates to the ObjectAdapter base class's notify methods.
 */
public class PagedListObjectAdapter extends ObjectAdapter {
    public final ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {
        @Override
        public void onInserted(final int pos, final int count) {
            notifyItemRangeInserted(pos, count);
        }

        @Override
        public void onMoved(final int pos, final int count) {
            // Unlike the other callbacks, this one ignores pos and count and calls notifyChanged()
            // on the adapter.
            PagedListObjectAdapter.this.notifyChanged();
        }

        @Override
        public void onRemoved(final int pos, final int count) {
            notifyItemRangeRemoved(pos, count);
        }

        @Override
        public void onChanged(final int pos, final int count, final Object payload) {
            notifyItemRangeChanged(pos, count);
        }
    };

    @SuppressWarnings("unchecked")
    public PagedListObjectAdapter(final DiffUtil.ItemCallback diffCallback, final Presenter layoutPresenter) {
        super(layoutPresenter);
        differ = new AsyncPagedListDiffer<>(listUpdateCallback, new AsyncDifferConfig.Builder(diffCallback)
        .build());
        listener = (previousSnapshot, currentSnapshot) -> {
        };
        differ.addPagedListListener(listener);
    }

    public final AsyncPagedListDiffer differ;

    public final AsyncPagedListDiffer.PagedListListener<Object> listener;

    @Override
    public int size() {
        return differ.getItemCount();
    }

    @Override
    public Object get(int position) {
        return differ.getItem(position);
    }
}
