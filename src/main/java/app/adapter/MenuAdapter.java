/*
 * Adapts a list of MenuItem objects for an adapter view. Count, item and row id come straight from
 * the list, and getView fills a menu_item row with the entry's icon resource and title, reusing a
 * recycled row when one is offered.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavex.mkctv.R;

import java.util.List;

/**
 * Shows the menu grid's items, each as its icon over its title.
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * The list is kept by reference and read on every call, so after changing it the adapter view
     * needs notifyDataSetChanged to redraw.
     */
    public final List<MenuItem> items;
    public final Context context;

    public MenuAdapter(List<MenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the MenuItem's own id, not its position, so two items with the same id
        // report the same row id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both the icon and the title are set again below
        // for every position. Inflating with attachToRoot false lets the adapter view add the row
        // itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
        MenuItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.menu_item_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.menu_item_title)).setText(item.title);
        return view;
    }
}
