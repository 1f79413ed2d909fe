/*
 * Builds a fixed list of six date rows shown as radio buttons: the given dateMillis first, then
 * the next five local midnights starting tomorrow, each labelled by
 * TimeSlotPresenter.formatDayLabel. A row is checked when its label text equals selectedDate, and
 * each bound row carries its DateItem as the view tag.
 */
package app.channel.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.veldavex.mkctv.R;

import app.menu.leanback.LeanbackAdapter;
import app.ui.presenter.TimeSlotPresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class DateRadioAdapter extends LeanbackAdapter {
    /**
     * label is both the displayed text and the key compared with selectedDate; timeMillis is the
     * instant the label was made from.
     */
    public static class DateItem {
        public String label;
        public long timeMillis;
    }

    public final ArrayList<DateItem> dates;
    public String selectedDate = "";

    public DateRadioAdapter(long dateMillis, String selectedDate) {
        // Resets the calendar to today at 00:00:00 local time as the base for the five following
        // days.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long currentDate = calendar.getTime().getTime();

        // The first entry uses dateMillis as given, so it need not be today, while the following
        // entries always count from today.
        final DateItem todayDateItem = new DateItem();
        todayDateItem.label = TimeSlotPresenter.formatDayLabel(new Date(dateMillis));
        todayDateItem.timeMillis = dateMillis;

        this.selectedDate = selectedDate;
        dates = new ArrayList<>();
        dates.add(todayDateItem);
        for (int i = 0; i < 5; i++) {
            // A calendar day, so a daylight-saving change keeps the next midnight.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            currentDate = calendar.getTimeInMillis();
            final DateItem dateItem = new DateItem();
            dateItem.label = TimeSlotPresenter.formatDayLabel(new Date(currentDate));
            dateItem.timeMillis = currentDate;
            dates.add(dateItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(
            final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DateRadioViewHolder((RadioButton) inflater.inflate(R.layout.radio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final DateRadioViewHolder holder = (DateRadioViewHolder) viewHolder;
        selector.bindViewHolder(holder, position);
        final DateItem item = dates.get(position);
        if (item != null) {
            // Lets code holding only the row view recover its DateItem.
            holder.itemView.setTag(item);

            // Matching is by label text, not by time, so any rows with the same label would all be
            // checked.
            if (Objects.equals(item.label, selectedDate)) {
                ((Checkable)holder.itemView).setChecked(true);
            } else {
                ((Checkable)holder.itemView).setChecked(false);
            }

            ((RadioButton)holder.itemView).setText(item.label);
        }
    }

    /**
     * Returns null for a position outside 0 to size - 1 instead of throwing.
     */
    public DateItem getDate(int position) {
        if (position >= 0 && position < getItemCount()) {
            return dates.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class DateRadioViewHolder extends RecyclerView.ViewHolder {
        public DateRadioViewHolder(View itemView) {
            super(itemView);
        }
    }
}
