/*
 * Shows a list of strings as radio buttons, held in an AsyncListDiffer that diffs each submitted
 * list off the main thread and then notifies this adapter. A row is checked when its text equals
 * selectedItem, and each bound row carries its string as the view tag.
 */
package app.channel.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import com.veldavex.mkctv.R;

import app.menu.leanback.LeanbackAdapter;

import java.util.Objects;

public class StringRadioAdapter extends LeanbackAdapter {
    public final AsyncListDiffer<String> items;
    public String selectedItem = "";

    public StringRadioAdapter() {
        // New lists go through items.submitList, and both binding and counting read the differ's
        // current list.
        items = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    }

    public static final DiffUtil.ItemCallback<String> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<String>() {

                @Override
                public boolean areItemsTheSame(String oldItem, String newItem) {
                    // Any two strings count as the same item, so a different string at a position
                    // is reported as a content change of that row and rebinds it.
                    return true;
                }

                @Override
                public boolean areContentsTheSame(String oldItem, String newItem) {
                    return Objects.equals(oldItem, newItem);
                }
            };

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(
            final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new StringRadioViewHolder((RadioButton) inflater.inflate(R.layout.radio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final StringRadioViewHolder holder = (StringRadioViewHolder) viewHolder;
        selector.bindViewHolder(holder, position);
        // Reads the same current list as getItemCount, so a position handed out by the adapter
        // stays in range.
        final String item = items.getCurrentList().get(position);
        if (item != null) {
            holder.itemView.setTag(item);

            // TextUtils.equals also accepts a null selectedItem, which simply checks no row.
            if (TextUtils.equals(item, selectedItem)) {
                ((Checkable)holder.itemView).setChecked(true);
            } else {
                ((Checkable)holder.itemView).setChecked(false);
            }

            ((RadioButton)holder.itemView).setText(item);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list the differ last applied, not one still being diffed.
        return items.getCurrentList().size();
    }

    public class StringRadioViewHolder extends RecyclerView.ViewHolder {
        public StringRadioViewHolder(View itemView) {
            super(itemView);
        }
    }
}
