/*
 * Shows a list of group-name strings in a leanback-style RecyclerView adapter, inflating each row
 * from group_item and labelling it with its string. The public differ owns the list: it works out
 * changes off the main thread and notifies this adapter. getItemCount, getGroupAt and
 * onBindViewHolder all read the differ's current list, so they always agree on size and order.
 */
package app.channel.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import com.veldavex.mkctv.R;

import app.menu.leanback.LeanbackAdapter;

import java.util.Objects;

public class GroupAdapter extends LeanbackAdapter {

    public static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(final String oldItem, final String newItem) {
            // Every pair of strings counts as the same item, so matching ignores the text and
            // areContentsTheSame alone decides whether a position is reported as changed.
            return true;
        }

        @Override
        public boolean areContentsTheSame(final String oldItem, final String newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };

    public final AsyncListDiffer<String> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    public String getGroupAt(int position) {
        // Out-of-range indexes return null instead of throwing.
        return position >= 0 && position < getItemCount() ? differ.getCurrentList().get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
        return new GroupAdapter.GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final GroupAdapter.GroupHolder viewHolder = (GroupAdapter.GroupHolder) holder;
        selector.bindViewHolder(viewHolder, position);
        final String item = differ.getCurrentList().get(position);
        // A null entry leaves the recycled row's previous tag and label in place.
        if (item != null) {
            viewHolder.itemView.setTag(item);
            viewHolder.labelView.setText(item);
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public class GroupHolder extends RecyclerView.ViewHolder {

        public final TextView labelView;

        public GroupHolder(@NonNull final View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
        }
    }
}
