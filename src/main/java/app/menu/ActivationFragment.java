/*
 * Shows a Leanback guided-step screen reporting a successful activation, with a single Continue
 * action. onCreateGuidance supplies the title and an empty description. onCreateView then
 * overwrites the description label with formatted HTML showing a code and an expiry date written
 * into this file. Choosing Continue opens PlaybackActivity and finishes the hosting activity, so
 * going back does not return to this screen.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.activity.PlaybackActivity;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class ActivationFragment extends GuidedStepSupportFragment {

    /**
     * Id of the only action; onGuidedActionClicked compares the clicked action's id against it, so
     * the two must stay equal.
     */
    private static final int CODE_SUCCESS = 0;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        getActivity().getResources().getDrawable(
                R.drawable.ic_view_grid);
        String title = "Activation Successful!";
        String description = "";
        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = getContext();
        GuidedAction.Builder builder = new GuidedAction.Builder(context);
        builder.id(CODE_SUCCESS);
        builder.title("Continue");
        builder.description("");
        GuidedAction action = builder.build();
        actions.add(action);

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only one action is built in onCreateActions, so this branch runs on each click.
        if (action.getId() == CODE_SUCCESS) {
            Intent intent = new Intent(getContext(), PlaybackActivity.class);
            startActivity(intent);

            // finishAfterTransition exists from API 21, and older devices use a plain finish. The
            // new activity is started first, so finishing here hands over to PlaybackActivity
            // rather than to the previous screen.
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stylist layout is inflated by super, so guidance_description can only be found after
        // this call. The text set below replaces the empty description from onCreateGuidance.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView descriptionLabel = view.findViewById(R.id.guidance_description);

        // The flag-taking fromHtml overload exists from API 24, and FROM_HTML_MODE_LEGACY parses
        // like the single-argument call below. BufferType.SPANNABLE keeps the parsed spans as
        // styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionLabel.setText(Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>" + "1234567891" + "</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            descriptionLabel.setText(Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>" + "1234567891" + "</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>"), TextView.BufferType.SPANNABLE);
        }

        return view;
    }
}
