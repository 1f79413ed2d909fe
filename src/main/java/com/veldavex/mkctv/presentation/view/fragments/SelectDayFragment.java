/*
 * Full-screen dialog listing days, from which the user picks one. The static show builds it with
 * an optional argument bundle; onCreate reads the selected day text, a reference time and the
 * preselected position from it, and onActivityCreated binds daysList and builds a DateRadioAdapter
 * from those values. A click looks up the DateItem for the row, reports it with the position to
 * the hosting activity when that activity implements OnDaySelectedListener, and always dismisses
 * the dialog.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import app.channel.list.DateRadioAdapter;
import app.menu.FullSizeDialog;

public class SelectDayFragment extends DialogFragment {

  public String selectedDay = "";
  /**
   * Fallback reference time taken when the fragment object is built; replaced by the
   * "current_time" argument when one is supplied.
   */
  public long currentTime = System.currentTimeMillis();
  public int selectedPosition;

  public LeanbackRecyclerView daysList;

  public OnDaySelectedListener listener;

  public DateRadioAdapter adapter;

  public static void show(AppCompatActivity activity, Bundle args) {

    // Nothing is shown for a null or finishing activity.
    if (activity == null || activity.isFinishing()) {
      return;
    }

    SelectDayFragment selectDialogFragment = new SelectDayFragment();
    if (args != null) {
      selectDialogFragment.setArguments(args);
    }

    FragmentManager manager = activity.getSupportFragmentManager();
    if (manager == null) {
      return;
    }

    // The tag lets the fragment manager find this dialog again later.
    selectDialogFragment.show(manager, "SelectDayDialogFragment");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      selectedDay = args.getString("selected_day", "");
      // Missing keys fall back to "", the current time and position 0.
      currentTime = args.getLong("current_time", System.currentTimeMillis());
      selectedPosition = args.getInt("selected_position", 0);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new FullSizeDialog(getContext(), R.style.AlertDialogDark);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_select_day, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ButterKnife.bind(this, this.getView());

    adapter = new DateRadioAdapter(currentTime, selectedDay);
    // The preselected row is set on the adapter before it is attached to the list.
    adapter.selector.setPosition(selectedPosition);
    daysList.setAlignItemCenter(true, 0);

    if (getActivity() instanceof OnDaySelectedListener) {
      listener = (OnDaySelectedListener)getActivity();
    }

    // Clicks are still handled with no listener: the dialog closes without reporting anything.
    daysList.setOnItemClickListener((view, position) -> {
      if (adapter == null) {
        return;
      }

      DateRadioAdapter.DateItem item = adapter.getDate(position);
      if (listener != null) {
        listener.onDaySelected(item, position);
      }

      dismiss();
    });

    daysList.setAdapter(adapter);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropped on detach so the dialog keeps no reference to the activity it was attached to.
    listener = null;
  }

  public interface OnDaySelectedListener {
    void onDaySelected(DateRadioAdapter.DateItem dateItem, int selectedPosition);
  }
}
