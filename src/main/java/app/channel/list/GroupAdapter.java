package app.channel.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import b.u.c.d_2;
import b.u.c.l;

import com.veldavex.mkctv.R;

import app.ui.adapter.LeanbackAdapter;

import java.util.Objects;

/**
 * Flat list of group names, fed to a differ that updates the list asynchronously.
 */
public class GroupAdapter extends LeanbackAdapter {

    public static final l.d_2<String> DIFF_CALLBACK = new l.d_2<String>() {
        @Override
        public boolean a(final String oldItem, final String newItem) {
            // Every pair counts as the same item, so rows are matched only through the content
            // check below.
            return true;
        }

        @Override
        public boolean b(final String oldItem, final String newItem) {
            return Objects.equals(oldItem, newItem);
        }
    };

    public final d_2<String> differ = new d_2<>(this, DIFF_CALLBACK);

    public String getGroupAt(int i) {
        // Out-of-range indexes return "" instead of throwing.
        return i >= 0 && i < getItemCount() ? differ.e.get(i) : "";
    }

    @Override
    public RecyclerView.d0 a(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
        return new GroupAdapter.GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.d0 viewHolder1, final int position) {
        final GroupAdapter.GroupHolder viewHolder = (GroupAdapter.GroupHolder) viewHolder1;
        selector.onBind(viewHolder, position);
        final String item = differ.e.get(position);
        // Null entries leave the row's previous tag and text in place.
        if (item != null) {
            viewHolder.itemView.setTag(item);
            viewHolder.labelView.setText(item);
        }
    }

    @Override
    public int getItemCount() {
        return differ.e.size();
    }

    public class GroupHolder extends RecyclerView.d0 {

        public final TextView labelView;

        public GroupHolder(@NonNull final View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
        }
    }
}
