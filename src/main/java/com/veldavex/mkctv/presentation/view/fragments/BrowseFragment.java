/*
 * Shows channels as cards in a four-column Leanback vertical grid fed by a paged list. onCreate
 * builds the grid presenter and paged adapter and makes the search button open SearchActivity.
 * onActivityCreated then gets the activity-scoped ChannelGroupViewModel and passes each new paged
 * channel list to the adapter's differ. CardPresenter builds ImageCardViews whose colors follow
 * selection, and fills them with each channel's title, description and Glide-loaded logo.
 */
package com.veldavex.mkctv.presentation.view.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;

import app.program.entity.Channel;
import app.program.entity.ChannelBase;
import app.viewmodel.ChannelGroupViewModel;
import app.channel.list.ChannelListAdapter;
import app.channel.list.PagedListObjectAdapter;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.activity.SearchActivity;
import com.google.android.exoplayer2.util.Util;

public class BrowseFragment extends VerticalGridSupportFragment {
    public VerticalGridPresenter rowPresenter;
    public ChannelGroupViewModel viewModel;
    public PagedListObjectAdapter rowsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // define ChannelGroupViewModel
        viewModel = ViewModelProviders.of(this.getActivity()).get(ChannelGroupViewModel.class);
        // The view model belongs to the activity, so fragments of that activity share one selected
        // group and list. This observer uses rowsAdapter, which onCreate must already have
        // created.
        viewModel.pagedChannels.observe(this, pagedList -> rowsAdapter.differ.submitList(pagedList));
        // With no group chosen the grid shows all channels.
        viewModel.setSelectedGroup(viewModel.getSelectedGroup());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowPresenter = new VerticalGridPresenter();
        rowPresenter.setNumberOfColumns(4);

        // The differ compares pages using ChannelListAdapter's diff callback, and CardPresenter
        // renders each item.
        rowsAdapter = new PagedListObjectAdapter(ChannelListAdapter.DIFF_CALLBACK, new CardPresenter());

        setAdapter(rowsAdapter);
        setGridPresenter(rowPresenter);

        setOnSearchClickedListener(view -> startActivity(new Intent(getActivity(), SearchActivity.class)));
    }

    public static class CardPresenter extends Presenter {
        // color default dan selected filed
        public int selectedColor = -1;
        /**
         * Both colors start at -1 until onCreateViewHolder reads them from resources. That happens
         * again for every new card.
         */
        public int defaultColor = -1;
        // untuk menyimpan icon
        public Drawable placeholder;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // mendapatkan warna default dari folder color
            defaultColor = parent.getContext().getColor(R.color.default_background);
            // mendapatkan warna select dari folder color
            selectedColor = parent.getContext().getColor(R.color.selected_background);

            // The placeholder is loaded only on Lollipop or newer, because getDrawable with a
            // theme argument needs API 21. On older devices it stays null.
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                placeholder = parent.getResources().getDrawable(R.drawable.movie, null);
            }

            // Overriding setSelected recolors the card each time Leanback changes its selection
            // state.
            ImageCardView cardView = new ImageCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    updateCardColors(this, selected);
                    super.setSelected(selected);
                }
            };
            // The card must be focusable so D-pad navigation can move onto it.
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);

            // New cards start in the unselected colors.
            cardView.setBackgroundColor(defaultColor);
            cardView.findViewById(R.id.info_field).setBackgroundColor(defaultColor);

            return new ViewHolder(cardView);
        }

        /**
         * Applies the same color to the card and its info_field area so both change together.
         */
        public final void updateCardColors(ImageCardView view, boolean selected) {
            int color = selected ? selectedColor : defaultColor;
            view.setBackgroundColor(color);
            view.findViewById(R.id.info_field).setBackgroundColor(color);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Pages not loaded yet come as null placeholders: the card stays empty until they load.
            if (item == null) {
                return;
            }
            // Any non-null item that is not a Channel throws ClassCastException here.
            ChannelBase channel = (Channel) item;

            ImageCardView cardView = (ImageCardView) viewHolder.view;
            cardView.setTitleText(channel.displayName);
            cardView.setContentText(channel.description);

            // With no logo, no image request is made and the main image stays empty from the last
            // unbind.
            if (channel.logo != null) {
                // mendapatkan resources dari card view
                Resources resources = cardView.getResources();
                // mendapatkan dimension card width dan card heigth
                int width = resources.getDimensionPixelSize(R.dimen.card_width);
                // The same pixel sizes go to the image view and to Glide's override, so the
                // decoded image matches the card.
                int height = resources.getDimensionPixelSize(R.dimen.card_height);

                // set gambar
                cardView.setMainImageDimensions(width, height);
                // agar image iew dapat menyesuaikan dengan view
                cardView.setMainImageAdjustViewBounds(true);

                // muat gambar ke card view
                DrawableTypeRequest<String> request = Glide.with(cardView.getContext()).load(channel.logo);
                // Glide shows the placeholder while loading, resizes to the card size, scales with
                // fitCenter and keeps the aspect ratio.
                request.placeholder(placeholder);
                request.override(width, height);
                request.fitCenter();
                request.into(cardView.getMainImageView());
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // Clears the badge and main image so a recycled card does not show the previous
            // channel's logo.
            ImageCardView cardView = (ImageCardView) viewHolder.view;
            // menghapus gambar
            cardView.setBadgeImage(null);
            cardView.setMainImage(null);
        }
    }
}
