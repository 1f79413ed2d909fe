package com.veldavex.mkctv.presentation.view.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.program.entity.Channel;
import app.program.entity.Program;
import app.viewmodel.ChannelGroupViewModel;
import app.channel.list.ChannelListAdapter;
import app.channel.list.GroupAdapter;
import app.player.SelectionListenerAdapter;
import app.network.cache.ViewUtils;

import butterknife.ButterKnife;

import com.veldavex.mkctv.MainApplication;
import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.HorizontalLeanbackRecyclerView;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Two-pane list: groups run horizontally and channels vertically, with an optional current-program
 * pane fed from the view model.
 */
public class PlaylistFragment extends Fragment {
  // atur jarak antar channel di halaman list
  public int channelSpacing;
  // item channes playing
  public TextView channelPlaying;
  // atur jarak antar group di halaman list
  public int groupsSpacingLarge;
  // atur jarak antar group di halaman list
  public int groupsSpacing;
  // atur update tinggi dari item
  public int channelItemHeight;
  // atur bawah di halaman group
  public int channelItemMarginBottom;
  // view groups
  public View groupsListViewContainer;
  // channels recycler view
  public LeanbackRecyclerView playlistView;
  // groups recycler view
  public HorizontalLeanbackRecyclerView groupsRecyclerView;
  public GroupAdapter groupsAdapter;
  // atur channel pada subjek
  public final PublishSubject<Channel> channelSubject;
  public String allChannelsGroup;
  public ChannelListAdapter channelAdapter;
  public ChannelGroupViewModel viewModel;
  public String favoritesGroup;
  public boolean showEpg;
  public PlaylistFragment.PlaylistListener listener;
  // subscription yang dibuang saat destroy
  public final CompositeDisposable disposables;
  // pilih grup di kolom kiri
  public int selectedGroupIndex;
  // selected channel on the right side
  public int selectedChannelPosition;
  public int lastGroupPosition;
  public boolean pendingScrollToTop;
  public boolean listenerNotified;
  public boolean groupsLoaded;
  public boolean channelsLoaded;
  // for program EPG
  public View programInfoPane;
  public ProgressBar programProgress;
  public TextView programHours;
  public TextView programTitle;
  public ImageView programIcon;
  // message notification
  public TextView notificationMessage;
  public View notificationPane;
  public final Runnable hideChannelPlaying;
  // untuk handler
  public final Handler handler;
  // selected channel adapter
  public ChannelListAdapter adapter;
  public View container;
  // kosongkan list pada adapter
  public final Runnable clearAdapterFilter;
  public boolean filterPending;

  public PlaylistFragment() {
    channelSubject = PublishSubject.create();
    disposables = new CompositeDisposable();
    // Index 1 is the all-channels entry, because the group observer always puts favorites at 0 and
    // all channels at 1.
    selectedGroupIndex = 1;
    // -1 means no channel has been picked yet.
    selectedChannelPosition = -1;
    lastGroupPosition = 1;
    listenerNotified = false;
    groupsLoaded = false;
    channelsLoaded = false;
    // Null-checked because the posted runnable can fire after the views are gone.
    hideChannelPlaying = () -> {
      if (channelPlaying == null) {
        return;
      }
      channelPlaying.setVisibility(View.GONE);
    };
    showEpg = false;
    handler = new Handler();
    // Run 500 ms after a group change so the old list is dropped if the new page has not arrived
    // yet; a new page cancels it.
    clearAdapterFilter = () -> {
      if (adapter != null) {
        adapter.observePagedList(null);
      }
    };
  }

  // set adapter listener ketika channel di playlist terpilih
  public void setAdapterListener(
      int selectedItemPosition,
      int index,
      ChannelListAdapter.ItemSelectListener listener
  ) {
    if (this.channelAdapter == null) {
      return;
    }
    // No-op until onActivityCreated has created the adapter.
    this.channelAdapter.requestSelection(selectedItemPosition, index, listener);
  }

  // set notification pane untuk di manage adapter
  public void hideNotification() {
    if (this.notificationPane == null) {
      return;
    }
    this.notificationPane.setVisibility(View.GONE);
  }

  // select channel by position (jadikan saat selected di playlist pada track sebagai update posisi channel)
  public Channel selectChannel(int position) {
    if (this.playlistView == null) {
      return null;
    } else {
      // Stored before scrolling so onHiddenChanged can restore this position later.
      this.selectedChannelPosition = position;
      // update set selected position pada playlistView
      this.playlistView.setSelectedPosition(this.selectedChannelPosition, true, true);

      // ketika channel adapter != null maka item channel adapter set position as selected position
      if (channelAdapter != null) {
        return channelAdapter.getItem(position);
      }
      return null;
    }
  }

  // select group by position (jadikan saat selected di playlist pada group sebagai update posisi group)
  public void selectGroup(int position) {
    if (groupsRecyclerView == null || groupsAdapter == null) {
      return;
    }

    String groupName = groupsAdapter.getGroupAt(position);
    // If the group is already active, only the selection and indices are synced, without smooth
    // scrolling.
    if (Objects.equals(this.getCurrentGroup(), groupName)) {
      this.groupsRecyclerView.post(() -> {
        this.groupsRecyclerView.setSelectedPosition(position, false);
        this.selectedGroupIndex = position;
        this.lastGroupPosition = position;
      });
    } else if (TextUtils.isEmpty(groupName)) {
      this.groupsRecyclerView.post(() -> {
        // show all channel groups
        this.groupsRecyclerView.setSelectedPosition(1, true);
        this.selectedGroupIndex = 1;
        this.lastGroupPosition = position;
      });
    } else {
      // Posted so the change happens after any pending layout pass of the group list.
      this.groupsRecyclerView.post(() -> {
        // set group
        this.groupsRecyclerView.setSelectedPosition(position, true);
        this.selectedGroupIndex = position;
        this.lastGroupPosition = position;
      });
    }
  }

  /**
   * Fires onReady at most once, and only after both groups and channels have loaded and a listener
   * exists.
   */
  public final void notifyListenerIfReady() {
    if (!this.listenerNotified) {
      if (this.listener != null && this.getActivity() != null) {
        if (this.channelsLoaded && this.groupsLoaded) {
          this.listenerNotified = true;
          this.getActivity()
              .runOnUiThread(() -> this.listener.onReady());
        }
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Setup is skipped entirely without an activity or view, leaving the fields null; the null
    // checks elsewhere rely on that.
    if (this.getActivity() != null && this.getView() != null) {
      // define ChannelGroupViewModel
      this.viewModel = ViewModelProviders.of(this.getActivity()).get(ChannelGroupViewModel.class);
      // view butter knife bind
      ButterKnife.bind(this, this.getView());

      // disini merupakan menu update adapter
      adapter = new ChannelListAdapter(this.getActivity());

      // cek argument
      Bundle arguments = this.getArguments();
      if (arguments != null) {
        if (this.viewModel != null) {
          // pilih group dari argument
          this.viewModel.setSelectedGroup(this.getArguments().getString("group", ""));
        }

        // default value-nya adalah ketika show EPG maka show EPG di list
        this.showEpg = this.getArguments().getBoolean("show_channel_epg", true);
      }

      // check apabila show EPG tersedia
      this.showEpg = this.showEpg && MainApplication.config != null
          && MainApplication.config.isEpgEnabled();

      // tampilkan update channel adapter
      this.channelAdapter = adapter;
      // check lister activity ketika instance dari playlistListener
      if (this.getActivity() instanceof PlaylistFragment.PlaylistListener) {
        this.listener = (PlaylistFragment.PlaylistListener) this.getActivity();
      }

      // set item playlist vertical linearLayout vertical spacing, adapter, and listener item onClick etc
      this.playlistView.setVerticalSpacing(this.channelSpacing);
      this.playlistView.setAdapter(this.channelAdapter);
      this.playlistView.setOnItemClickListener(new ItemClickListener());
      this.playlistView.setOnItemLongClickListener((view, position) -> {
        if (this.listener != null) {
          this.listener.onChannelLongClicked(this.channelAdapter.getItem(position), position);
        }
      });

      // scroll di item
      LeanbackRecyclerView.OnItemOverScrollListener overScrollListener = new LeanbackRecyclerView.OnItemOverScrollListener() {
        @Override
        public void onOverScrollPrevious(boolean isScrolled) {
          if (isScrolled) {
            // Jumping to the last item only happens once every page is loaded, otherwise the end
            // of the list is not the real end.
            if (
                PlaylistFragment.this.channelAdapter != null
                    && PlaylistFragment.this.playlistView != null
                    && PlaylistFragment.this.channelAdapter.isFullyLoaded()
            ) {
              // pindah ke item terakhir di playlistView
              PlaylistFragment.this.playlistView.setSelectedPosition(
                  PlaylistFragment.this.channelAdapter.getItemCount() - 1, true, true);
            }
          }
        }

        @Override
        public void onOverScrollNext(boolean isScrolled) {
          if (!isScrolled) {
            return;
          }
          // Moving past the end wraps back to the first channel.
          if (PlaylistFragment.this.channelAdapter != null && PlaylistFragment.this.playlistView != null) {
            PlaylistFragment.this.playlistView.setSelectedPosition(0, true, true);
          }
        }
      };

      // item listener
      this.playlistView.setOnItemOverScrollListener(overScrollListener);

      // program update EPG di playlist
      if (this.showEpg) {
        // The 100 ms debounce keeps fast scrolling from querying programs for every channel
        // passed.
        Disposable programsSubscription = this.channelSubject
            // tunda 100 ms lalu proses di background
            .debounce(100L, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
            // ambil program yang sedang tayang untuk channel
            .map(channel -> {
              if (this.viewModel == null) {
                // A null return here is expected to be handled by the null check in the consumer
                // below.
                return null;
              } else {
                ChannelPrograms channelPrograms = new ChannelPrograms();
                // ChannelGroupViewModel getCurrentPrograms berdasarkan id channel
                channelPrograms.programs = this.viewModel.getCurrentPrograms(channel.tvgId);
                channelPrograms.channel = channel;
                return channelPrograms;
              }
            })
            // tampilkan hasil di main thread
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(channelPrograms -> {
              if (this.programTitle != null && this.programInfoPane != null && this.programHours != null) {
                if (channelPrograms != null && channelPrograms.channel != null) {
                  List<Program> programs = channelPrograms.programs;
                  if (programs != null && programs.size() != 0) {
                    Program program = programs.get(0);
                    if (program != null) {
                      // Program times are in milliseconds; for example, 3,600,000 ms / 60000 = 60
                      // minutes.
                      int minutes = Math.round(((float) ((program.end) - (program.start))) / 60000.0F);

                      ViewUtils.showLetterImage(this.programIcon.getContext(),
                          this.programIcon, program.icon, program.title
                      );
                      // tampilkan nama program title
                      this.programTitle.setText(program.title);
                      // tampilkan time dari program
                      this.programHours.setText(
                          String.format(
                              Locale.US,
                              "%s - %s | %d Minutes",
                              program.getStartText(),
                              program.getEndText(),
                              minutes
                          )
                      );
                      long programTime = new DateTime(DateTimeZone.UTC).getMillis();
                      // Percent elapsed: start 0, end 60,000, now 15,000 gives 25. The value is
                      // not clamped, and end equal to start divides by zero.
                      this.programProgress.setProgress(Math.round(
                          (programTime - program.start) * 100.0F / (program.end - program.start)));
                      this.programInfoPane.setVisibility(View.VISIBLE);
                      return;
                    }
                  }

                  // Fallback shown when there is no program list or its first entry is null; the
                  // pane's visibility is left as it was.
                  this.programTitle.setText("No information available");
                  ViewUtils.showLetterImage(this.programIcon.getContext(), this.programIcon, null, "?");

                  this.programHours.setText(
                      String.format(
                          Locale.US,
                          "%s | %s",
                          "-- - --",
                          (channelPrograms.channel).displayName)
                  );
                  this.programProgress.setProgress(0);
                }
              }
            });
        // simpan subscription agar dibuang saat destroy
        this.disposables.add(programsSubscription);
      }

      // lsiten channel di playlistView
      this.playlistView.setOnItemSelectedListener(position -> {
        if (this.channelAdapter == null) {
          return;
        }

        // get channel from adapter
        Channel channel = this.channelAdapter.getItem(position);
        if (channel == null) {
          return;
        }

        // when showEPG is true then publishSubject channel to PublishSubject
        if (showEpg) {
          // Channels are only published while EPG is on, so nothing is queued otherwise.
          this.channelSubject.onNext(channel);
        }
      });

      // update group recycler view
      this.groupsRecyclerView.setHideSelectionOnFocusLoss(false);
      this.groupsRecyclerView.setHorizontalSpacing(
          ViewUtils.isTablet(this.getActivity()) ? this.groupsSpacingLarge : this.groupsSpacing);
      // jadikan adapter update list group
      this.groupsAdapter = new GroupAdapter();
      this.groupsRecyclerView.setAdapter(this.groupsAdapter);

      // ketika daftar channel dari viewModel berubah maka adapter channel di-update
      this.viewModel.pagedChannels.observe(this, pagedList -> {
        if (handler != null){
          handler.removeCallbacks(clearAdapterFilter);
        }

        // ketika selectedGroupIndex == 0 set adapter showNumbers false
        if (selectedGroupIndex == 0) {
          adapter.showNumbers = false;
        }else {
          adapter.showNumbers = true;
        }

        // kosongkan list lama setelah group diganti
        if (filterPending) {
          adapter.observePagedList(null);
          filterPending = false;
        }

        // set selected group
        adapter.setCurrentPosition(selectedGroupIndex);
        // update pagedList
        adapter.observePagedList(pagedList);

        // update scrol updated
        if (pendingScrollToTop) {
          playlistView.setSelectedPosition(0, true, true);
          pendingScrollToTop = false;
        }

        // set channels loaded and notify it
        channelsLoaded = true;
        notifyListenerIfReady();
      });

      // ketika update group maka viewModel mwmbaruhi list dari groupNames
      this.viewModel.groupNames.observe(this, list -> {
        // A null list is treated as empty, so the two fixed groups still appear.
        if (list == null) {
          list = new ArrayList<String>();
        }

        // check favorite and allChannelGroup didalam list atau bukan
        Iterator<String> iterator = list.iterator();
        // Removes any copies of the fixed names first, so inserting them below does not create
        // duplicates.
        while (iterator.hasNext()) {
          String name = iterator.next();
          if (Objects.equals(this.favoritesGroup, name) || Objects.equals(this.allChannelsGroup, name)) {
            iterator.remove();
          }
        }

        // masukan allChannelGroup dan favoritesGroup di list
        list.add(0, this.favoritesGroup);
        list.add(1, this.allChannelsGroup);

        this.groupsLoaded = true;
        // adapter submit data list
        this.groupsAdapter.differ.submitList(list);
        // dan kemudian notify update channel dan group dari listener
        this.notifyListenerIfReady();
      });

      // update groups recycler view listener via onItemSelected and filter
      // Wraps the group selection callbacks as a source of positions; subscribing replaces any
      // existing listener.
      final ObservableOnSubscribe<Integer> groupSelectionSource = emitter ->
          this.groupsRecyclerView.setOnItemSelectedListener(new SelectionListenerAdapter(emitter));
      Objects.requireNonNull(groupSelectionSource, "source is null");

      // simpan subscription agar dibuang saat destroy
      this.disposables.add(
          // tunggu 90 ms setelah pemilihan group terakhir
          (Observable.create(groupSelectionSource)).debounce(90L, TimeUnit.MILLISECONDS)
              // abaikan posisi yang sama berturut-turut
              .distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(position -> {
            if (this.groupsAdapter == null) {
              return;
            }

            // get group name from filter position
            String groupName = this.groupsAdapter.getGroupAt(position);
            // Positions with no name, for example out of range, are ignored.
            if (groupName == null) {
              return;
            }

            // select index by position and wait to handler
            this.selectedGroupIndex = position;
            this.filterPending = true;
            handler.postDelayed(this.clearAdapterFilter, 500L);

            // set group from viewModel
            if (position == 1) {
              this.viewModel.setSelectedGroup("");
            } else {
              this.viewModel.setSelectedGroup(groupName);
            }
          }));

      // update playlistView key listener
      this.playlistView.setOnKeyListener(new PlaylistFragment.PlaylistKeyListener());
      this.playlistView.requestFocus();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup viewGroup,
      Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.fragment_playlist, viewGroup, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Failures in image-loader cleanup are swallowed so that disposables are still cleared.
    try {
      Glide.get(this.getContext()).clearMemory();
    } catch (Throwable throwable) {
    }

    try {
      this.handler.removeCallbacks(this.hideChannelPlaying);
    } catch (Throwable throwable) {
    }

    this.disposables.dispose();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Refocus the list and, after layout, restore the last chosen channel. If none was chosen this
    // passes -1.
    if (!hidden && this.playlistView != null) {
      this.playlistView.requestFocus();
      this.playlistView.post(
          () -> {
            this.playlistView.setSelectedPosition(this.selectedChannelPosition, true, true);
          });
    }
  }

  @Override
  public void onPause() {
    // Drops the pending selection request so it does not fire against a paused fragment.
    if (this.channelAdapter != null) {
      this.channelAdapter.listener = null;
      this.channelAdapter.pendingPosition = -1;
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
    // A preference read on each resume overrides the argument value, but the EPG subscription is
    // only built in onActivityCreated.
    this.showEpg = preferences.getBoolean("showEpgInListView", true) && MainApplication.config != null
        && MainApplication.config.isEpgEnabled();
  }

  // ini untuk mendapatkan groupName dari viewModel
  public String getCurrentGroup() {
    return this.viewModel == null ? "" : this.viewModel.getSelectedGroup();
  }

  // untuk menampilkan channel playing selama 3 detik
  public void showChannelPlaying(Channel channel) {
    if (channel != null && this.channelPlaying != null) {
      // Cancels any earlier hide so the 3 s timer starts again from the newest channel.
      this.handler.removeCallbacks(this.hideChannelPlaying);
      // tampilkan channelPlaying text
      this.channelPlaying.setText(channel.displayName);
      // set it visible into true
      this.channelPlaying.setVisibility(View.VISIBLE);
      // sembunyikan lagi setelah 3 detik
      this.handler.postDelayed(this.hideChannelPlaying, 3000L);
    }
  }

  // untuk me-clear channel playing dari handler
  public void clearChannelPlaying() {
    if (this.channelPlaying != null) {
      this.channelPlaying.setVisibility(View.GONE);
      this.channelPlaying.setText("");
      // Also cancels the pending hide so it cannot run after the text was cleared.
      this.handler.removeCallbacks(this.hideChannelPlaying);
    }
  }

  // get status activity playlist dan interface playlist listener
  public interface PlaylistListener {
    void onChannelSelected(Channel channel, int position, String groupName, int groupPosition);

    boolean onChannelLongClicked(Channel channel, int position);

    void onReady();
  }

  // key listener event (melihat keypress aksi di playlist)
  public class PlaylistKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only key-down is consumed; key-up falls through so others can handle it.
      if (event.getAction() != KeyEvent.ACTION_DOWN) {
        return false;
      }

      // ketika posisi ke kanan
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        // Left and right change the group rather than moving inside the channel list, and the new
        // list scrolls to its top.
        PlaylistFragment.this.pendingScrollToTop = true;
        // periksa posisi ke layer berikutnya
        PlaylistFragment.this.groupsRecyclerView.moveNext();
        return true;
      }

      // ketika posisi ke kiri
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        PlaylistFragment.this.pendingScrollToTop = true;
        // periksa posisi ke layer sebelumnya
        PlaylistFragment.this.groupsRecyclerView.movePrevious();
        // ketika posisi group adalah 1, gulir list group ke awal
        if (PlaylistFragment.this.groupsAdapter != null) {
          // Landing on all channels scrolls the group strip back to its start so favorites stays
          // visible.
          if ((PlaylistFragment.this.groupsAdapter.selector.selectedPosition) == 1) {
            if (PlaylistFragment.this.groupsRecyclerView.getLayoutManager() != null) {
              PlaylistFragment.this.groupsRecyclerView.getLayoutManager().scrollToPosition(0);
            }
          }
        }
        return true;
      }
      return false;
    }
  }

  // onClick event di playlist
  public class ItemClickListener implements LeanbackRecyclerView.OnItemClickListener {
    @Override
    public void onItemClick(View view, int position) {
      PlaylistFragment.this.selectedChannelPosition = position;

      // ketika listener != null
      if (PlaylistFragment.this.listener != null) {
        // ketika playlistFragment channel adapter != null
        if (PlaylistFragment.this.channelAdapter != null) {
          // The chosen group is recorded as the last one played from.
          PlaylistFragment.this.lastGroupPosition = PlaylistFragment.this.selectedGroupIndex;
          // list channel id dan posisi berdasarkan posisi onClick di instance playlistFragment
          Channel channel = PlaylistFragment.this.channelAdapter.getItem(position);
          String currentGroup = PlaylistFragment.this.getCurrentGroup();
          int selectedGroupIndex = PlaylistFragment.this.selectedGroupIndex;
          // jadikan onChannelSelected pada playlistFragment listener request by activity
          if (PlaylistFragment.this.listener != null) {
            // The channel can be null if its page is not loaded yet, and listeners must handle
            // that.
            PlaylistFragment.this.listener.onChannelSelected(channel, position, currentGroup, selectedGroupIndex);
          }
        }
      }
    }
  }

  /**
   * Holder that carries the channel alongside its current programs from the background lookup to
   * the main thread.
   */
  public static class ChannelPrograms {
    public List<Program> programs;
    public Channel channel;
  }
}
