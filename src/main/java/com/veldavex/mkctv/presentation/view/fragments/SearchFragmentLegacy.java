/*
 * Shows a text box over a channel list and filters the channels as the user types. Each text
 * change is pushed into a PublishSubject, debounced by 90 ms and passed to
 * SearchViewModel.setQuery, while the view model's pagedList LiveData feeds the
 * ChannelListAdapter. Lifecycle order matters: onCreate builds the adapter, onCreateView attaches
 * it and the input listeners, and onActivityCreated binds channelSpacing, creates the subject and
 * view model, subscribes, runs a first empty search and wires item clicks. onDestroy disposes the
 * subscription.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import app.program.entity.ChannelBase;
import app.channel.list.ChannelListAdapter;
import app.player.SearchViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class SearchFragmentLegacy extends Fragment {
    public LeanbackRecyclerView recyclerView;
    public int channelSpacing;
    public ChannelListAdapter adapter;
    /**
     * Collects the debounce subscription so onDestroy can end it; final, so a disposed container
     * is never replaced.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public LeanbackRecyclerView.OnItemClickListener itemClickListener;
    /**
     * Receives the full text of the search box on every change; search only sees what survives the
     * debounce.
     */
    public PublishSubject<String> searchSubject;
    public SearchViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        final EditText searchText = view.findViewById(R.id.searchText);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setHideSelectionOnFocusLoss(true);
        // Moving up past the first row hands focus back to the search box; moving down past the
        // last row does nothing.
        this.recyclerView.setOnItemOverScrollListener(new LeanbackRecyclerView.OnItemOverScrollListener() {
            @Override
            public void onOverScrollPrevious(boolean hitLimit) {
                searchText.requestFocus();
            }

            @Override
            public void onOverScrollNext(boolean hitLimit) {
            }
        });
        searchText.addTextChangedListener(new SearchFragmentLegacy.SearchTextWatcher());
        // OR-ing keeps the box's existing input type bits and adds the no-suggestions flag and the
        // filter variation.
        searchText.setInputType(searchText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        searchText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only done, previous and next actions are handled; returning false lets any other
            // action get its default handling.
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_PREVIOUS && actionId != EditorInfo.IME_ACTION_NEXT) {
                return false;
            } else {
                if (SearchFragmentLegacy.this.getActivity() != null) {
                    ((InputMethodManager)SearchFragmentLegacy.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 0);
                }

                if (SearchFragmentLegacy.this.recyclerView != null) {
                    SearchFragmentLegacy.this.recyclerView.requestFocus();
                }

                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getActivity() == null) {
            return;
        }

        // ButterKnife.bind runs SearchFragmentLegacy_ViewBinding, which sets channelSpacing, so it
        // must come before the spacing is applied.
        ButterKnife.bind(this, this.getView());
        this.recyclerView.setVerticalSpacing(this.channelSpacing);
        this.searchSubject = PublishSubject.create();
        // Scoped to the activity, so the query and paged list are shared with anything else in
        // that activity using SearchViewModel.
        this.viewModel = ViewModelProviders.of(this.getActivity()).get(SearchViewModel.class);
        // Only the last text after 90 ms without changes is searched; typing "abc" quickly gives
        // one search for "abc", not three.
        Disposable subscription = this.searchSubject.debounce(90L, TimeUnit.MILLISECONDS).subscribe(this::search);
        this.disposables.add(subscription);
        // The empty search lists every channel until something is typed.
        this.search("");
        this.viewModel.pagedList.observe(this.getViewLifecycleOwner(), list -> {
            this.adapter.observePagedList(null);
            this.adapter.observePagedList(list);
        });
        if (this.getActivity() instanceof LeanbackRecyclerView.OnItemClickListener) {
            this.itemClickListener = (LeanbackRecyclerView.OnItemClickListener)this.getActivity();
            this.recyclerView.setOnItemClickListener((v, position) -> {
                if (this.itemClickListener == null) {
                    return;
                }

                ChannelBase channel = this.adapter.getItem(position);
                if (channel != null) {
                    // The listener gets the channel number minus one, not the row in the filtered
                    // list: channel 5 is reported as 4 wherever it appears.
                    this.itemClickListener.onItemClick(v, channel.number - 1);
                }

            });
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment has no context at this point.
        this.adapter = new ChannelListAdapter(Objects.requireNonNull(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.disposables.dispose();
    }

    public final void search(String query) {
        // TextUtils.isEmpty is true for null and for "", so null, "" and the literal "nil" all
        // become the empty query.
        if (TextUtils.isEmpty(query) || query.equals("nil")) {
            query = "";
        }

        this.viewModel.setQuery(query);
    }

    /**
     * Only onTextChanged acts; it forwards the whole current text, not just the changed range.
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            SearchFragmentLegacy.this.searchSubject.onNext(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
