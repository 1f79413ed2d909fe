/*
 * An on-screen menu fragment with a grid of four fixed entries. The hosting context must implement
 * HudListener. A click passes the chosen item's id to it, and moving the selection shows that
 * item's description below the grid. A key listener on the grid consumes most keys, so that only
 * select keys, back keys and in-range left/right moves act. This keeps focus from leaving the grid
 * at either end. onActivityCreated then focuses the grid on its first entry.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldavex.mkctv.R;

import app.adapter.MenuAdapter;
import app.adapter.MenuItem;
import app.network.cache.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HudFragment extends Fragment {
    public HudListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so menuGrid is already set unless no view was created.
        super.onActivityCreated(savedInstanceState);
        if (menuGrid != null){
            menuGrid.requestFocus();
            menuGrid.setSelection(0);
        }
    }

    @SuppressWarnings("NullableProblems")
    private class GridItemListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same list that was handed to the adapter, so the two stay in
            // step.
            MenuItem item = items.get(position);
            if (item == null) {
                return;
            }
            // A null description clears the label instead of leaving the previous item's text.
            descriptionView.setText((item.description == null) ? "" : item.description);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public GridView menuGrid;
    public MenuAdapter adapter;
    public List<MenuItem> items;
    public TextView descriptionView;

    public HudFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rowView = inflater.inflate(R.layout.fragment_hud, container, false);
        menuGrid = rowView.findViewById(R.id.full_screen_menu_grid_view);
        descriptionView = rowView.findViewById(R.id.selected_item_description);

        // Clicks are ignored after onDetach, when listener is null again.
        menuGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener == null) {
                return;
            }
            MenuItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            listener.onMenuItemChosen(item.id);
        });
        menuGrid.setOnItemSelectedListener(new GridItemListener());
        // The list is rebuilt each time the view is created. The ids 0 to 3 here are the values
        // HudListener.onMenuItemChosen receives.
        items = new ArrayList<>();
        items.add(new MenuItem(
                0,
                "TV Guide",
                "Show the Electronic Program Guide",
                R.drawable.ic_live_tv
        ));

        items.add(new MenuItem(
                1,
                "Channel Search",
                "Search through available channels",
                R.drawable.ic_search
        ));

        items.add(new MenuItem(
                2,
                "Settings",
                "Customize the main app settings",
                R.drawable.ic_settings_e
        ));
        items.add(new MenuItem(
                3,
                "Exit",
                "Exit Application",
                R.drawable.ic_exit_app
        ));
        adapter = new MenuAdapter(items, getActivity());
        menuGrid.setAdapter(adapter);
        // Returning true consumes the key, so the grid ignores it. Returning false lets normal
        // handling go on, including item clicks and navigation.
        menuGrid.setOnKeyListener((v, keyCode, event) -> {
            if (adapter == null) {
                return true;
            }
            // ViewUtils.isSelectKey decides which key codes count as select.
            if (ViewUtils.isSelectKey(keyCode)) {
                // let the menu item receive this event.
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BACK:
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left is swallowed at the first entry and right at the last one. With four
                    // items, right at position 3 returns true, while left at position 1 returns
                    // false and the grid moves to 0.
                    if (menuGrid.getSelectedItemPosition() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    return menuGrid.getSelectedItemPosition() == adapter.getCount() - 1 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
                default:
                    // Up, down and every other key are swallowed.
                    return true;
            }
        });
        // Marks the first entry as checked before any selection event.
        menuGrid.setItemChecked(0, true);
        return rowView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time instead of on the first click.
        if (context instanceof HudListener) {
            listener = (HudListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops clicks from reaching a host that is no longer attached.
        listener = null;
    }

    public interface HudListener {
        void onMenuItemChosen(int id);
    }
}
