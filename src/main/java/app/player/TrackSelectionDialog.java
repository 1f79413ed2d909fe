/*
 * Lets the viewer pick audio, video and text tracks for a DefaultTrackSelector.
 * createForTrackSelector builds one TrackSelectionFragment per selectable renderer, seeded with
 * that renderer's disabled flag and override, and wires OK to applyTrackOverrides. Each fragment
 * hosts a TrackSelectionView and copies the user's changes back into its own fields. On OK those
 * fields are written into new selector parameters, while Cancel only dismisses. Tabs come from a
 * pager adapter that reads the fragments in renderer order.
 */
package app.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldavex.mkctv.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;

import app.menu.FullSizeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog to select tracks.
 */
@SuppressWarnings({"NullableProblems", "NotifyDataSetChanged", "ResultOfMethodCallIgnored"})
public final class TrackSelectionDialog extends DialogFragment {

    /**
     * A dialog with one tab for each renderer of the selector that has audio, video or text
     * tracks; OK applies the choices to the selector.
     */
    public static TrackSelectionDialog createForTrackSelector(
            DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        // getCurrentMappedTrackInfo can return null, and it is used here without a check. Call
        // hasSelectableTracks first, which handles that case.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        // Renderer indices are visited in ascending order, so trackTypes lines up with the
        // ascending keys of trackFragments, position by position.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (!isSelectableRenderer(mappedTrackInfo, i)) {
                continue;
            }
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            // Null when there is no override for this renderer's current groups, and the fragment
            // then starts with an empty list.
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, trackGroups);
            TrackSelectionFragment fragment = new TrackSelectionFragment();
            fragment.mappedTrackInfo = mappedTrackInfo;
            fragment.rendererIndex = i;
            fragment.isDisabled = parameters.getRendererDisabled(i);
            fragment.overrides = override == null ? Collections.emptyList() : Collections.singletonList(override);
            // Adaptive selection allows several tracks of one group in one override. Only a single
            // override is kept, which matches applyTrackOverrides using just the first.
            fragment.allowAdaptiveSelections = true;
            fragment.allowMultipleOverrides = false;
            dialog.trackFragments.put(i, fragment);
            dialog.trackTypes.add(mappedTrackInfo.getRendererType(i));
        }
        // The lambda captures the parameters read above, so OK rebuilds from the settings as they
        // were when the dialog was created.
        dialog.positiveListener = (d, which) -> applyTrackOverrides(parameters, mappedTrackInfo, dialog, trackSelector, d, which);
        dialog.dismissListener = onDismissListener;
        return dialog;
    }

    // True when at least one renderer has tracks of a supported type. A null mapping gives false.
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo
                = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (isSelectableRenderer(mappedTrackInfo, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void applyTrackOverrides(DefaultTrackSelector.Parameters selectorParameters, MappingTrackSelector.MappedTrackInfo mappedTrackInfo, TrackSelectionDialog self, DefaultTrackSelector trackSelector, DialogInterface dialog, int which) {
        final DefaultTrackSelector.ParametersBuilder parametersBuilder = selectorParameters.buildUpon();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            // Every renderer is reset, including those without a tab, so their overrides are
            // cleared too.
            parametersBuilder.clearSelectionOverrides(i);
            final TrackSelectionFragment trackSelectionFragment
                    = self.trackFragments.get(i);
            // A renderer without a fragment is enabled. For example, a renderer of another type
            // that the selector had disabled becomes enabled after OK.
            parametersBuilder.setRendererDisabled(i, trackSelectionFragment != null && trackSelectionFragment.isDisabled
            );

            List<DefaultTrackSelector.SelectionOverride>
                    overrides = self.trackFragments.get(i) == null
                    ? Collections.emptyList() : self.trackFragments.get(i).overrides;

            // Only the first override is applied. An empty list leaves the renderer on automatic
            // selection after the clear above.
            if (!overrides.isEmpty()) {
                final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                parametersBuilder.setSelectionOverride(i, trackGroups, overrides.get(0));
            }
        }
        // Passing the builder applies the changes for all renderers in one update.
        trackSelector.setParameters(parametersBuilder);
    }

    public static boolean isSelectableRenderer(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
        // A renderer with no track groups has nothing to choose, whatever its type.
        if (trackGroupArray.length == 0) {
            return false;
        }
        int trackType = mappedTrackInfo.getRendererType(rendererIndex);
        return trackType == C.TRACK_TYPE_AUDIO
                || trackType == C.TRACK_TYPE_VIDEO
                || trackType == C.TRACK_TYPE_TEXT;
    }

    // Keyed by renderer index, so the keys can skip values when some renderers are left out.
    public final SparseArray<TrackSelectionFragment> trackFragments;
    // Holds the track type of each tab, in the same order as the values of trackFragments.
    // getPageTitle reads it by page position.
    public final ArrayList<Integer> trackTypes;
    // Set by createForTrackSelector, and the OK button calls it before dismissing.
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnDismissListener dismissListener;

    // The fragments and listeners live only in fields, not in a saved bundle, so retaining the
    // instance is what keeps them across activity re-creation.
    public TrackSelectionDialog() {
        trackFragments = new SparseArray<>();
        trackTypes = new ArrayList<>();
        // Retain instance across activity re-creation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's height becomes the screen height divided by 1.2 instead of the theme's
        // default.
        return new FullSizeDialog(getActivity(), R.style.AlertDialogDark);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
        Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
        Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

        // Uses the child fragment manager because the pages are nested inside this dialog
        // fragment.
        viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With a single tab the strip is hidden and only that page shows.
        tabLayout.setVisibility(trackFragments.size() > 1 ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(
                v -> {
                    // The changes are applied before dismiss, so they are already in place when
                    // the dismiss listener runs.
                    positiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    dismiss();
                });

        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called alike for OK, Cancel and any other dismissal.
        dismissListener.onDismiss(dialog);
    }

    /** Fragment to show a track seletion in tab of the track selection dialog. */
    public static final class TrackSelectionFragment extends Fragment
            implements TrackSelectionView.TrackSelectionListener {

        /**
         * These fields are set by createForTrackSelector before the fragment is shown and read in
         * onCreateView. No arguments bundle is used, so the retained instance keeps them.
         */
        public MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
        public int rendererIndex;
        public boolean isDisabled;
        /**
         * Holds at most one entry while allowMultipleOverrides is false.
         */
        public List<DefaultTrackSelector.SelectionOverride> overrides;
        public boolean allowAdaptiveSelections;
        public boolean allowMultipleOverrides;

        public TrackSelectionFragment() {
            // Retain instance across activity re-creation.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
            TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
            // Adds an option that disables the renderer, reported as isDisabled in
            // onTrackSelectionChanged.
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            trackSelectionView.setTrackNameProvider(new TrackNameProvider(getResources()));
            // This fragment is registered as the listener, so every change in the view lands in
            // onTrackSelectionChanged.
            trackSelectionView.init(mappedTrackInfo, rendererIndex,
                    isDisabled, overrides, null, this);
            return rootView;
        }

        @Override
        public void onTrackSelectionChanged(
                boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
            // Stores the latest state from the view. applyTrackOverrides reads these fields when
            // OK is pressed.
            this.isDisabled = isDisabled;
            this.overrides = overrides;
        }

        @SuppressWarnings("NullableProblems")
        public class TrackNameProvider extends DefaultTrackNameProvider {

            public TrackNameProvider(Resources resources) {
                super(resources);
            }

            @Override
            public String getTrackName(Format format) {
                // A label set on the format takes precedence. Otherwise the default provider
                // builds a name, and its "Unknown" result is shown as "Default".
                if (!TextUtils.isEmpty(format.label)) {
                    return format.label;
                }
                String trackName = super.getTrackName(format);
                return "Unknown".equals(trackName) ? "Default" : trackName;
            }
        }
    }

    @SuppressWarnings("NullableProblems")
    public final class TrackPagerAdapter extends FragmentPagerAdapter {

        public TrackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per selectable renderer.
            return trackFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // trackFragments is keyed by renderer index, so pages go by position in it.
            return trackFragments.valueAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources resources = getResources();
            // Only the three types kept by isSelectableRenderer reach this switch.
            switch (trackTypes.get(position)) {
                case C.TRACK_TYPE_AUDIO:
                    return resources.getString(R.string.exo_track_selection_title_audio);
                case C.TRACK_TYPE_VIDEO:
                    return resources.getString(R.string.exo_track_selection_title_video);
                case C.TRACK_TYPE_TEXT:
                    return resources.getString(R.string.track_selection_title_text);
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
}
