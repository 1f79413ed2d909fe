/*
 * Full-screen dialog listing channel group names to choose from. show attaches it with an optional
 * bundle holding the selected group name and position; onActivityCreated binds groupsList, takes
 * ChannelGroupViewModel from the activity, and on each groupNames update rebuilds the list with
 * the favorites and all-channels entries at the top, submits it to a StringRadioAdapter and
 * restores the row selection. A click reads the name at that row, reports name and position to an
 * activity that implements OnGroupSelectedListener, and dismisses the dialog.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import app.viewmodel.ChannelGroupViewModel;
import app.channel.list.StringRadioAdapter;
import app.menu.FullSizeDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class SelectGroupFragment extends DialogFragment {
  public String selectedGroup = "";
  public int selectedGroupPosition = 0;

  public LeanbackRecyclerView groupsList;

  public OnGroupSelectedListener listener;
  public StringRadioAdapter adapter;

  public ChannelGroupViewModel viewModel;
  
  /**
   * Does nothing for a null or finishing activity; otherwise shows the dialog under a fixed tag.
   */
  public static void show(AppCompatActivity activity, Bundle args) {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    SelectGroupFragment selectDialogFragment = new SelectGroupFragment();
    if (args != null) {
      selectDialogFragment.setArguments(args);
    }

    FragmentManager manager = activity.getSupportFragmentManager();
    if (manager == null) {
      return;
    }

    selectDialogFragment.show(manager, "SelectDialogFragment");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      selectedGroup = args.getString("selected_group", "");
      // Missing keys leave "" and position 0.
      selectedGroupPosition = args.getInt("selected_group_position", 0);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new FullSizeDialog(getContext(), R.style.AlertDialogDark);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_select_group, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ButterKnife.bind(this, this.getView());

    adapter = new StringRadioAdapter();
    groupsList.setAlignItemCenter(true, 0);

    if (getActivity() instanceof OnGroupSelectedListener) {
      listener = (OnGroupSelectedListener)getActivity();
    }

    // Activity scope makes this the same view model instance as the rest of the activity, so group
    // names already loaded appear at once.
    viewModel = ViewModelProviders.of(getActivity()).get(ChannelGroupViewModel.class);
    final String sFavorites = getString(R.string.favorites);
    final String sAllChannels = getString(R.string.all_channels);
    // Observed with the fragment as lifecycle owner; runs again on every change to the group
    // names.
    viewModel.groupNames.observe(this, list -> {
      // The highlighted entry is matched by name, while the scroll target below uses the stored
      // position.
      adapter.selectedItem = selectedGroup;

      // With no list yet, the dialog still shows the two fixed entries.
      if (list == null) {
        list = new ArrayList<>();
      }

      // the two fixed groups always go first
      Iterator<String> iterator = list.iterator();
      // Removes every copy of the two fixed names so each appears exactly once; for ["News",
      // favorites, "Sports"] the result is [favorites, all channels, "News", "Sports"].
      while (iterator.hasNext()){
        String item = iterator.next();
        if (Objects.equals(sFavorites, item) || Objects.equals(sAllChannels, item)) {
          iterator.remove();
        }
      }

      list.add(0, sFavorites);
      list.add(1, sAllChannels);
      adapter.items.submitList(list);

      // The adapter is attached on the first update only; later updates just submit new lists.
      if (groupsList.getAdapter() == null) {
        groupsList.setAdapter(adapter);
      }

      // Posted so the selection is applied after the list has taken the new items, not before they
      // exist.
      groupsList.post(() -> groupsList.setSelectedPosition(selectedGroupPosition, false, true));
    });

    groupsList.setOnItemClickListener((view, position) -> {
      if (adapter == null) {
        return;
      }
      
      // Positions count the two fixed entries, so row 0 is favorites and row 1 all channels.
      String selectedItem = adapter.items.getCurrentList().get(position);

      if (listener != null) {
        listener.onGroupSelected(selectedItem, position);
      }

      dismiss();
    });
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach so no activity is held after the fragment leaves it.
    listener = null;
  }

  public interface OnGroupSelectedListener {
    void onGroupSelected(String selectedItem, int selectedPosition);
  }
}
